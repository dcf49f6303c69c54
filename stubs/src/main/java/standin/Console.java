// The stand-in server's console: loads the plugin jars named on the command line, ticks 20 times a second and
// runs the lines read from standard input. Not a Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Team;

public class Console {

    public static void main(String[] args) throws Exception {
        List<String> jars = new ArrayList<>(Arrays.asList(args));
        Server server = new Server(new File("."), !jars.remove("--no-vault"));
        for (String jar : jars) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Console.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (server.isRunning()) {
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    run(server, line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            server.tick(1);
            // The sleep follows the tick's work, so a tick takes 50 ms plus that work and the rate
            // falls below 20 per second under load; a Minecraft server shortens its wait by the
            // time the work took.
            Thread.sleep(50);
        }
        System.exit(0);
    }

    private static void run(Server server, String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "":
                break;
            case "join":
                server.join(words[1], words.length > 2 ? words[2] : null);
                break;
            case "quit":
                server.quit(player(words[1]));
                break;
            case "die":
                server.die(player(words[1]), words.length > 2 ? player(words[2]) : null);
                break;
            case "as":
                server.dispatchCommand(player(words[1]), line.split(" +", 3)[2]);
                break;
            case "money":
                server.getEconomy().setBalance(words[1], Double.parseDouble(words[2]));
                break;
            case "grant":
                player(words[1]).addPermission(words[2]);
                break;
            case "show":
                Player viewer = player(words[1]);
                System.out.println("[" + viewer.getName() + " sidebar] " + String.join(" | ", sidebar(viewer)));
                System.out.println("[" + viewer.getName() + " tab list] " + String.join(" | ", tabList(viewer)));
                break;
            default:
                server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private static Player player(String name) {
        return Objects.requireNonNull(Bukkit.getPlayerExact(name), "no player online named " + name);
    }

    /** The sidebar the player sees: its title, then its rows from the highest score down; empty when none is shown. */
    public static List<String> sidebar(Player viewer) {
        List<String> rows = new ArrayList<>();
        Objective sidebar = viewer.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            rows.add(sidebar.getDisplayName());
            sidebar.getScores().entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(score -> rows.add(score.getKey()));
        }
        return rows;
    }

    /** The tab list the player sees: each online player's name with its team's prefix and suffix, in team-name order. */
    public static List<String> tabList(Player viewer) {
        TreeMap<String, String> rows = new TreeMap<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Team team = viewer.getScoreboard().getEntryTeam(player.getName());
            rows.put(team == null ? "~" + player.getName() : team.getName(), team == null ? player.getName() : team.getPrefix() + player.getName() + team.getSuffix());
        }
        return new ArrayList<>(rows.values());
    }
}
