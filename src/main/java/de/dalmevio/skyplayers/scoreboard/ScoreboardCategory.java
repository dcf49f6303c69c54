/*
 * Names a scoreboard category; ScoreboardTask compares getName() with each row's bracket prefix.
 */
package de.dalmevio.skyplayers.scoreboard;

public interface ScoreboardCategory {
    String getName();
}
