/*
 * Keeps one in-memory record per registered player in a static map keyed by player name, and loads
 * that player's stats and flags from the `playerdata` MySQL table on first read, caching each
 * column in a nullable field. Setters fire a PlayerDataUpdateEvent first, then update the cache
 * and write one column back, opening and closing the MySQL connection around each query. Kill,
 * death and refresh paths also push kills, deaths and the kill/death rate into that player's
 * scoreboard variables. When the "offline-mode" or "only-tab" config flag is set, each method that
 * would query the database returns early, and getters return the cached field or a fixed default
 * instead.
 */
package de.dalmevio.skyplayers.manager;

import de.dalmevio.skyplayers.SkyPlayers;
import de.dalmevio.skyplayers.events.PlayerDataUpdateEvent;
import de.dalmevio.skyplayers.events.UpdateType;
import de.dalmevio.skyplayers.mysql.MySQL;
import de.dalmevio.skyplayers.mysql.QueryBuilder;
import de.dalmevio.skyplayers.utils.PlayerBoard;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PlayerManager {

	/**
	 * Registry of managers keyed by player name, not UUID. addPlayer and removePlayer maintain it,
	 * and the static lookups read from it.
	 */
	public static HashMap<String, PlayerManager> players = new HashMap<String, PlayerManager>();
	
	String name;
	UUID uuid;
	
	/**
	 * These boxed fields serve as a cache. Null means not loaded yet, so each getter queries the
	 * database only while its field is still null.
	 */
	Integer kills;
	Integer deaths;
	/**
	 * Filled only through setCachedMoney; no query in this class loads it.
	 */
	Double money;
	Boolean toggledPVP;
	Boolean hasCombatLogged;
	Boolean hasPVPTimer;
	Boolean hasScoreboard;
	
	Timestamp firstplayed;
	Timestamp lastplayed;
	
	PlayerBoard playerboard;
	
	/**
	 * The name comes from the live player, so getName returns it without a query.
	 */
	public PlayerManager(Player p){
		this.uuid = p.getUniqueId();
		this.name = p.getName();
	}
	
	/**
	 * this.name is still null when getName runs, so it is looked up by UUID. In offline-mode or
	 * only-tab the lookup is skipped and the name stays null.
	 */
	public PlayerManager(UUID uuid) {
		this.uuid = uuid;
		this.name = getName();
	}
	
	public String getName(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return this.name;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return this.name;
		if(this.name != null) return this.name;
		// The name found here is returned but not stored in the field, so each call on a manager
		// without a name queries again. It returns null when no row matches or the query throws.
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `playername` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()) return rs.getString("playername");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			MySQL.close();
		}
		return null;
	}
	
	public UUID getUUID(){
		return this.uuid;
	}
	
	public Player getPlayer(){
		return Bukkit.getPlayer(this.uuid);
	}
	
	/**
	 * Upserts the row. A new UUID inserts name and last_played, while an existing UUID only
	 * refreshes those two columns and leaves kills, deaths and flags alone. One Date supplies the
	 * same time for both timestamp parameters.
	 */
	public void insertIfNew(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		Date date = new Date();
		MySQL.open();
		new QueryBuilder(MySQL.getConnection(), "INSERT INTO `playerdata` (`uuid`, `playername`, `last_played`) VALUES (?, ?, ?) "
				+ "ON DUPLICATE KEY UPDATE `playername` = ?, `last_played` = ?;")
		.setUUID(1, this.uuid)
		.setString(2, this.name)
		.setTimestamp(3, new Timestamp(date.getTime()))
		.setString(4, this.name)
		.setTimestamp(5, new Timestamp(date.getTime()))
		.execute();
		MySQL.close();
		
		// NEW_PLAYER fires on every call, whether the row was inserted or only updated, and its
		// cancellation is not checked.
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.NEW_PLAYER);
		Bukkit.getPluginManager().callEvent(event);
		// Scoreboard variables are pushed only when a player with exactly this name is online.
		if(!this.isOnline()) return;
		
		// Aktuelle werte setzen
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "kills", this.getKills().toString());
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "deaths", this.getDeaths().toString());
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "kdr", this.getKillDeathRate().toString());
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "money", SkyPlayers.economy.format(SkyPlayers.economy.getBalance(this.name)));
	}
	
	/**
	 * The event is fired before any change, so cancelling it leaves both the cache and the row
	 * untouched. getKills loads the stored count first if needed, so the increment builds on it: a
	 * stored 4 becomes 5 in both cache and row.
	 */
	public void addKill(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.KILL);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return;
		this.kills = this.getKills() + 1;
		MySQL.open();
		new QueryBuilder(MySQL.getConnection(), "UPDATE `playerdata` SET `kills` = ? WHERE `uuid` = ?;")
		.setInt(1, this.kills).setUUID(2, this.uuid).execute();
		MySQL.close();
		// kdr is refreshed together with kills because it is derived from the kill count.
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "kills", this.getKills().toString());
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "kdr", this.getKillDeathRate().toString());
	}
	
	/**
	 * Mirrors addKill for the deaths column and refreshes deaths and kdr.
	 */
	public void addDeath(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.DEATH);
		Bukkit.getPluginManager().callEvent(event);
		if(event.isCancelled()) return;
		this.deaths = this.getDeaths() + 1;
		MySQL.open();
		new QueryBuilder(MySQL.getConnection(), "UPDATE `playerdata` SET `deaths` = ? WHERE `uuid` = ?;")
		.setInt(1, this.deaths).setUUID(2, this.uuid).execute();
		MySQL.close();
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "deaths", this.getDeaths().toString());
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "kdr", this.getKillDeathRate().toString());
	}
	
	/**
	 * Unlike addKill, the cache is assigned before the cancellation check. A cancelled event
	 * therefore still changes the value getPVPStatus returns, while the row keeps the old one.
	 */
	public void setPVPStatus(boolean status){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.PVP_STATUS);
		Bukkit.getPluginManager().callEvent(event);
		this.toggledPVP = status;
		if(event.isCancelled() == true) return;
		MySQL.open();
		new QueryBuilder(MySQL.getConnection(), "UPDATE `playerdata` SET `pvp_toggle` = ? WHERE `uuid` = ?;")
		.setBoolean(1, status).setUUID(2, this.uuid).execute();
		MySQL.close();
	}
	
	/**
	 * Same order as setPVPStatus: event, cache, then the write unless cancelled. This one targets
	 * the pvptimer column.
	 */
	public void setPVPTimer(boolean status){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.PVP_STATUS);
		Bukkit.getPluginManager().callEvent(event);
		this.hasPVPTimer = status;
		if(event.isCancelled() == true) return;
		MySQL.open();
		new QueryBuilder(MySQL.getConnection(), "UPDATE `playerdata` SET `pvptimer` = ? WHERE `uuid` = ?;")
		.setBoolean(1, status).setUUID(2, this.uuid).execute();
		MySQL.close();
	}
	
	/**
	 * Same pattern for the scoreboard column; the event is still tagged PVP_STATUS.
	 */
	public void setScoreboard(boolean status){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.PVP_STATUS);
		Bukkit.getPluginManager().callEvent(event);
		this.hasScoreboard = status;
		if(event.isCancelled() == true) return;
		MySQL.open();
		new QueryBuilder(MySQL.getConnection(), "UPDATE `playerdata` SET `scoreboard` = ? WHERE `uuid` = ?;")
		.setBoolean(1, status).setUUID(2, this.uuid).execute();
		MySQL.close();
	}
	
	/**
	 * Same pattern for the combat_logged column.
	 */
	public void setCombatlogged(boolean combatlogged){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.PVP_STATUS);
		Bukkit.getPluginManager().callEvent(event);
		this.hasCombatLogged = combatlogged;
		if(event.isCancelled() == true) return;
		MySQL.open();
		new QueryBuilder(MySQL.getConnection(), "UPDATE `playerdata` SET `combat_logged` = ? WHERE `uuid` = ?;")
		.setBoolean(1, combatlogged).setUUID(2, this.uuid).execute();
		MySQL.close();
	}
	
	/**
	 * In offline-mode or only-tab, this returns the field, which nothing in this class fills while
	 * those modes are on. The result is then null.
	 */
	public Integer getKills(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return this.kills;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return this.kills;
		if(this.kills != null) return this.kills;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `kills` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				// Caches and returns the stored count. With no matching row, the method returns
				// null. On an SQLException it returns the field, which is still null at that
				// point.
				this.kills = rs.getInt("kills");
				return rs.getInt("kills");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return this.kills;
		} finally {
			MySQL.close();
		}
		return null;
	}
	
	/**
	 * Rounds kills divided by deaths to two decimals. For example, 7 kills and 3 deaths give
	 * 2.333…, times 100 is 233.33, which rounds to 233 and divides back to 2.33. With zero deaths
	 * the rate is the kill count itself, so 5 kills and 0 deaths give 5.0.
	 */
	public Float getKillDeathRate(){
		if(this.getDeaths() == 0) return Float.valueOf(this.getKills());
		return Math.round((float) this.getKills() / this.getDeaths() * 100.0) / 100.0F;
	}
	
	/**
	 * Mirrors getKills for the deaths column, with the same null results for the config modes or a
	 * missing row.
	 */
	public Integer getDeaths(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return this.deaths;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return this.deaths;
		if(this.deaths != null) return this.deaths;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `deaths` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				this.deaths = rs.getInt("deaths");
				return rs.getInt("deaths");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return deaths;
		} finally {
			MySQL.close();
		}
		return null;
	}
	
	/**
	 * Defaults to false in offline-mode or only-tab and when no row exists. A loaded value stays
	 * cached until setPVPStatus replaces it.
	 */
	public boolean getPVPStatus(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return false;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return false;
		if(this.toggledPVP != null) return this.toggledPVP;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `pvp_toggle` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				this.toggledPVP = rs.getBoolean("pvp_toggle");
				return rs.getBoolean("pvp_toggle");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return toggledPVP;
		} finally {
			MySQL.close();
		}
		return false;
	}
	
	/**
	 * Returns 0 in either config mode or when setCachedMoney was never called.
	 */
	public double getCachedMoney(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return 0;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return 0;
		if(money == null) return 0;
		return this.money;
	}
	
	public void setCachedMoney(double m){
		this.money = m;
	}
	
	/**
	 * Same lazy load as getPVPStatus for the pvptimer column, with false as the default.
	 */
	public boolean hasPVPTimer(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return false;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return false;
		if(this.hasPVPTimer != null) return this.hasPVPTimer;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `pvptimer` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				this.hasPVPTimer = rs.getBoolean("pvptimer");
				return rs.getBoolean("pvptimer");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return hasPVPTimer;
		} finally {
			MySQL.close();
		}
		return false;
	}
	
	/**
	 * In offline-mode or only-tab this returns true, where the other flag getters return false. A
	 * missing row still gives false.
	 */
	public boolean hasScoreboard(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return true;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return true;
		if(this.hasScoreboard != null) return this.hasScoreboard;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `scoreboard` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				this.hasScoreboard = rs.getBoolean("scoreboard");
				return rs.getBoolean("scoreboard");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return hasScoreboard;
		} finally {
			MySQL.close();
		}
		return false;
	}
	
	/**
	 * Null in either config mode or when no row matches. insertIfNew never writes first_played.
	 */
	public Timestamp getFirstPlayed(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return null;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return null;
		if(this.firstplayed != null) return this.firstplayed;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `first_played` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				this.firstplayed = rs.getTimestamp("first_played");
				return rs.getTimestamp("first_played");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return firstplayed;
		} finally {
			MySQL.close();
		}
		return null;
	}
	
	/**
	 * Once cached, this value is not cleared by insertIfNew or update. A later last_played write
	 * to the row is not seen by this instance.
	 */
	public Timestamp getLastPlayed(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return null;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return null;
		if(this.lastplayed != null) return this.lastplayed;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `last_played` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				this.lastplayed = rs.getTimestamp("last_played");
				return rs.getTimestamp("last_played");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return lastplayed;
		} finally {
			MySQL.close();
		}
		return null;
	}
	
	/**
	 * Same lazy load for combat_logged, with false for the config modes and a missing row.
	 */
	public boolean getCombatlogged(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return false;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return false;
		if(this.hasCombatLogged != null) return this.hasCombatLogged;
		MySQL.open();
		ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT `combat_logged` FROM `playerdata` WHERE `uuid` = ?;")
		.setUUID(1, this.uuid).executeQuery();
		try {
			if (rs.next()){
				this.hasCombatLogged = rs.getBoolean("combat_logged");
				return rs.getBoolean("combat_logged");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return this.hasCombatLogged;
		} finally {
			MySQL.close();
		}
		return false;
	}
	
	/**
	 * Built once per manager and reused afterwards. Its title is the scoreboard config "title"
	 * with '&' color codes translated, and it is bound to the player found by exact name at the
	 * first call.
	 */
	public PlayerBoard getPlayerboard(){
		if(playerboard == null){
			playerboard = new PlayerBoard(ChatColor.translateAlternateColorCodes('&', SkyPlayers.getScoreboardConfig().getString("title")), Bukkit.getPlayerExact(name));
		}
		return playerboard;
	}
	
	/**
	 * Clearing kills and deaths forces the getters below to reload them from the database. The
	 * other cached fields are kept. The event fires with type DEATH, and its cancellation is not
	 * checked.
	 */
	public void update(){
		if(SkyPlayers.getDefaultConfig().getBoolean("offline-mode") == true) return;
		if(SkyPlayers.getDefaultConfig().getBoolean("only-tab") == true) return;
		this.kills = null;
		this.deaths = null;
		PlayerDataUpdateEvent event = new PlayerDataUpdateEvent(Bukkit.getPlayer(this.name), UpdateType.DEATH);
		Bukkit.getPluginManager().callEvent(event);
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "deaths", this.getDeaths().toString());
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "kills", this.getKills().toString());
		de.dalmevio.skyplayers.api.ScoreboardAPI.addPlayerVar(Bukkit.getPlayerExact(this.name), "kdr", this.getKillDeathRate().toString());
	}
	
	/**
	 * Returns null if a manager already exists for this name, so the return value cannot be used
	 * to fetch an existing entry; getPlayer does that.
	 */
	public static PlayerManager addPlayer(Player p){
		if(players.containsKey(p.getName())) return null;
		players.put(p.getName(), new PlayerManager(p));
		return PlayerManager.players.get(p.getName());
	}
	
	/**
	 * Only drops the manager from the map; nothing is written to the database.
	 */
	public static void removePlayer(Player p){
		if(players.containsKey(p.getName())) players.remove(p.getName());
	}
	
	/**
	 * Returns null when no manager is registered under this player's name.
	 */
	public static PlayerManager getPlayer(Player p){
		if(!players.containsKey(p.getName())) return null;
		return PlayerManager.players.get(p.getName());
	}
	
	/**
	 * Same lookup by a raw name string; names are matched exactly as stored.
	 */
	public static PlayerManager getPlayer(String name){
		if(!players.containsKey(name)) return null;
		return PlayerManager.players.get(name);
	}
	
	/**
	 * Returns a new list built from the map's values, so changing the list leaves the registry as
	 * it was. Here "online" means registered; the server is not consulted.
	 */
	public static List<PlayerManager> getOnlinePlayers(){
		List<PlayerManager> onlinePlayers = new ArrayList<PlayerManager>();
		onlinePlayers.addAll(PlayerManager.players.values());
		return onlinePlayers;
	}
	
	/**
	 * Uses an exact-name lookup, so it depends on this.name being set. The UUID constructor leaves
	 * the name null in offline-mode or only-tab.
	 */
	private boolean isOnline(){
		Player player = Bukkit.getPlayerExact(this.name);
		if(player != null && player.isOnline()) return true;
		return false;
	}
	
}
