/*
 * Runs the plugin's BungeeCord lifecycle and holds the state its listeners share through the
 * static instance: the loaded config, three key strings, a derived encrypted key and the list of
 * blocked player names. onEnable must go in order: set the instance, load the config, read the
 * keys, compute the encrypted key, then register the listeners and the channel that use them.
 */
package ml.jadss.jadproxyjoin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ml.jadss.jadproxyjoin.listeners.PlayerCommandListener;
import ml.jadss.jadproxyjoin.listeners.ReceivePluginMessenger;
import ml.jadss.jadproxyjoin.listeners.ServerConnectListener;
import ml.jadss.jadproxyjoin.utils.Encryptor;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeJadProxyJoin extends Plugin{

    /**
     * Null until onEnable runs; listeners and Util reach all shared state only through
     * getInstance.
     */
    private static BungeeJadProxyJoin instance; //Instance of the class
    private File file; //Bungeecord file
    private Configuration configuration;
    /**
     * The same name can appear more than once, because blockPlayer adds without checking.
     */
    public List<String> playersBlocked = Collections.synchronizedList(new ArrayList<String>());
    private String key;
    private String keySecret;
    private String keySalt;
    private String encryptedKey;

    @Override
	public void onEnable() {
        // Set first so getInstance works for everything called below, including the Encryptor and
        // the listeners.
        instance = this;

        // getConfig returns null until this has loaded the file, so the key reads must come after
        // it.
        setupConfig();
        this.key = this.getConfig().getString("security.key");
        this.keySecret = this.getConfig().getString("security.key2");
        this.keySalt = this.getConfig().getString("security.key3");
        // Computed once per enable; the same value prefixes outgoing messages and is compared
        // against incoming ones.
        this.encryptedKey = new Encryptor().encrypt();

		//Register listeners
		getProxy().getPluginManager().registerListener(this, new ServerConnectListener());
        getProxy().getPluginManager().registerListener(this, new PlayerCommandListener());
        getProxy().getPluginManager().registerListener(this, new ReceivePluginMessenger());
        //Setup channel
        getProxy().registerChannel("JadProxyJoin");
        getProxy().getConsole().sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', "&3JadProxyJoin&e(&b&lBungee&e) &7>> &3Plugin &b&lStarted&e!")));
    }

	@Override
	public void onDisable() {
	}
	
	/**
	 * Setup the configuration file of the plugin
	 */
	public void setupConfig() {
		// Setup the folder
		if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }
		
		//Setup the file
        File file = new File(getDataFolder(), "config.yml");
        // The bundled config.yml is copied only when none exists, so edits to an existing file are
        // kept.
        try {
            if (!file.exists()) {
                Files.copy(this.getResourceAsStream("config.yml"), file.toPath());
            }
            this.configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            // Wrapped as unchecked, so onEnable stops here and the fields and listeners below are
            // never set up.
            throw new RuntimeException("Could not load config.yml", e);
		}
		
    }
    
    public static BungeeJadProxyJoin getInstance() {
		return instance;
	}
	
	public Configuration getConfig() {
		return this.configuration;
    }
    
    /**
     * Returns the live synchronized list, not a copy, so Util's changes act on the plugin's state
     * directly.
     */
    public List<String> getPlayersBlocked() {
        return this.playersBlocked;
    }

    public String getKey() {
        return this.key;
    }

    public String getKeySecret() {
        return this.keySecret;
    }

    public String getSaltKey() {
        return this.keySalt;
    }

    public String getEncryptedKey() {
        return this.encryptedKey;
    }

}
