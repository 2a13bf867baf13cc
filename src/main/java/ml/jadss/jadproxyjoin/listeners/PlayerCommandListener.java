/*
 * Cancels chat commands from any player whose name is in the plugin's blocked set and tells that
 * player why; plain chat, and commands from anything that is not a player, pass untouched.
 */
package ml.jadss.jadproxyjoin.listeners;

import ml.jadss.jadproxyjoin.BungeeJadProxyJoin;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerCommandListener implements Listener {

    /**
     * Refuses the commands of a player until the backend has sent verifyPlayer for them.
     */
    @EventHandler
    public void onPlayerCommand(ChatEvent e) {
        // ChatEvent.isCommand is true only for messages starting with '/', so ordinary chat is
        // never blocked.
        if (!e.isCommand() || !(e.getSender() instanceof ProxiedPlayer)) return;
        ProxiedPlayer player = (ProxiedPlayer) e.getSender();
        // The blocked set is keyed by player name, not by the ProxiedPlayer object.
        if (!BungeeJadProxyJoin.getInstance().getPlayersBlocked().contains(player.getName())) return;
        e.setCancelled(true);
        player.sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', "&3JadProxyJoin &7>> &cYou can't use commands until the server has verified you!")));
    }

}
