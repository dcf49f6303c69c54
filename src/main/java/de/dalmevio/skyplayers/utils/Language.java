/*
 * Enum of chat messages, each tied to a path in the language config and a built-in default. At
 * construction a config value, if present, replaces the default; val holds the parsed text with
 * newlines and colors, while def keeps the raw text. Callers chain replaceVar or replaceVarAll on
 * a constant, which changes the shared enum instance, then call toString, which returns the filled
 * text and rebuilds val from def. Because each constant is a single shared instance, two uses of
 * one message must not interleave between the replace calls and toString.
 */
package de.dalmevio.skyplayers.utils;

import de.dalmevio.skyplayers.SkyPlayers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

/**
 * This Enum reads messages from the language config for translations and custom messages<br>
 * It includes automatic color coding and pluralizing for numbers
 */
public enum Language {

	RESTART_MESSAGE_HEADER("lang.restart-message-header", "%50n&4&lSERER RESTART"),
	RESTART_MESSAGE_COUNTDOWN("lang.restart-message-countdown", "%n&cDer Server startet in %t <Sekunde:Sekunden> neu!"),
	RESTART_MESSAGE_LAST("lang.restart-message-last", "%50n&c&lDer Server startet nun neu!"),
	COMMAND_STATS("lang.command-stats", "&f|=== &6&lSky Statistik &f===|%2n&fDeine Kills: &a%kills%n&fDeine Deaths: &c%deaths%n&fDeine KDR: &e%kdr"),
	COMMAND_STATS_OTHER("lang.command-stats-other", "&f|=== &6&lSky Statistik f\u00fcr %p &f===|%2n&f%p's Kills: &a%kills%n&f%p's Deaths: &c%deaths%n&f%p's KDR: &e%kdr"),
	COMMAND_STATS_TOP_TEN_HEADER("lang.command-stats-top-ten-header", "&f|=== &6&lTop 10 Statistik &f===|%2n"),
	COMMAND_STATS_TOP_TEN_PLAYER("lang.command-stats-top-ten-player", "&f%p%n\u251C&aKills: &f%kills%n\u251C&cDeaths: &f%deaths%n\u2514&eKDR: &f%kdr%2n"),
	COMMAND_SCOREBOARD_ON("lang.command-scoreboard-on", "&aDu hast dein Scoreboard angeschalten!"),
	COMMAND_SCOREBOARD_OFF("lang.command-scoreboard-off", "&aDu hast dein Scoreboard ausgeschalten!"),
	COMMAND_SCOREBOARD_ERROR_ON("lang.command-scoreboard-error-on", "&cDein Scoreboard ist schon angeschalten!"),
	COMMAND_SCOREBOARD_ERROR_OFF("lang.command-scoreboard-error-off", "&cDein Scoreboard ist schon ausgeschalten!"),
    COOLDOWN("lang.cooldown", "&cDu darfst diesen Befehl nicht so schnell hintereinander ausf\u00fchren!");

    private static SimpleConfig CONFIG = SkyPlayers.getLanguageConfig();
    private String path;
    private String def;
    private String val;

    Language(String path, String val) {
        this.path = path;
        def = val;
        // The config is read through SkyPlayers here because enum constants are built before the
        // static CONFIG field is assigned, so CONFIG is still null at this point.
        if (SkyPlayers.getLanguageConfig().contains(path)) {
            this.val = parseString(SkyPlayers.getLanguageConfig().getString(path));
            this.def = SkyPlayers.getLanguageConfig().getString(path);
        } else {
            this.val = parseString(val);
        }
    }

    /**
     * Replaces a var with a String
     *
     * @param var The var to replace
     * @param val The String to replace var with
     * @return this
     */
    public Language replaceVar(String var, String val) {
        String orig = this.val;
        // var is used as a regex and val as a replacement string, so "$" or "\" in val has special
        // meaning.
        this.val = this.val.replaceFirst(var, val);
        // Plural handling applies only when the inserted value is all digits.
        if(!val.matches("[0-9]+")){
            return this;
        }

        // 0 and 1 count as singular and anything else as plural; a digit string beyond the int
        // range throws NumberFormatException.
        Boolean isPlural = ((Integer.parseInt(val) == 1 || Integer.parseInt(val) == 0) == false) ? true : false;
        Pattern searchRegex = Pattern.compile("(<(.*):(.*)>)");
        // Only text after the variable's position is searched, so the "<singular:plural>" marker
        // must follow it. For example, "%t <Sekunde:Sekunden>" with "5" gives "5 Sekunden" and
        // with "1" gives "1 Sekunde". The greedy groups span from the first "<" to the last ">",
        // split at the last ":".
        String afterVar = orig.substring(orig.indexOf(var)+1);
        Matcher regexMatcher = searchRegex.matcher(afterVar);

        if(!regexMatcher.find()){
            return this;
        }

        this.val = this.val.replaceFirst(regexMatcher.group(1), (isPlural==true) ? regexMatcher.group(3): regexMatcher.group(2));

        return this;
    }

    /**
     * Works like replaceVar but replaces every occurrence of var and of the marker, as needed for
     * messages that repeat "%p" several times.
     */
    public Language replaceVarAll(String var, String val) {
        String orig = this.val;
        this.val = this.val.replaceAll(var, val);
        if(!val.matches("[0-9]+")){
            return this;
        }

        Boolean isPlural = ((Integer.parseInt(val) == 1 || Integer.parseInt(val) == 0) == false) ? true : false;
        Pattern searchRegex = Pattern.compile("(<(.*):(.*)>)");
        String afterVar = orig.substring(orig.indexOf(var)+1);
        Matcher regexMatcher = searchRegex.matcher(afterVar);

        if(!regexMatcher.find()){
            return this;
        }

        this.val = this.val.replaceAll(regexMatcher.group(1), (isPlural==true) ? regexMatcher.group(3): regexMatcher.group(2));

        return this;
    }

    /**
     * "%n" becomes one newline, and "%Kn" becomes K copies of " \n", so "%2n" gives " \n \n". "%n"
     * is handled first; it does not touch "%50n" because the digits sit between "%" and "n".
     */
    private String parseString(String s) {
        s = s.replace("%n", "\n");
        Pattern searchRegex = Pattern.compile("\\%([0-9]+)n");
        Matcher regexMatcher = searchRegex.matcher(s);

        while (regexMatcher.find()) {
            StringBuilder newLines = new StringBuilder();
            for (int i = Integer.parseInt(regexMatcher.group(1)); i > 0; i--) {
                newLines.append(" \n");
            }
            // This is a literal replace, so every "%Kn" with the same count is expanded at once;
            // the matcher keeps scanning the unchanged original string.
            s = s.replace("%" + regexMatcher.group(1) + "n", newLines.toString());
            newLines.setLength(0);
        }

        s = ChatColor.translateAlternateColorCodes('&', s);
        return s;
    }

    /**
     * Returns the filled text and resets val from def, so every replaceVar chain must end with
     * toString before the message is used again.
     */
    @Override
    public String toString() {
        String s = val;
        this.val = parseString(def);
        return s;
    }

    /**
     * Returns the unparsed text with its "&" and "%n" codes intact.
     */
    public String toRawString() {
        return def;
    }

    public String getPath() {
        return path;
    }

    /**
     * Re-reads each constant's path from the language config so changes take effect without a
     * restart; when a path is missing, the current text is re-parsed instead.
     */
    public static void refreshAll(){
        for(Language e : values()){
            e.def = e.val;
            if (SkyPlayers.getLanguageConfig().contains(e.path)) {
                e.val = e.parseString(SkyPlayers.getLanguageConfig().getString(e.path));
                e.def = SkyPlayers.getLanguageConfig().getString(e.path);
            } else {
                e.val = e.parseString(e.val);
            }
        }
    }

}
