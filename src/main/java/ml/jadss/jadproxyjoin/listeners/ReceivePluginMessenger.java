/*
 * Handles replies from backend servers on the plugin's channel. A message is split into key,
 * player and action fields, logged with the key hidden, and the named player is unblocked only
 * when the key matches the encrypted key and the action is verifyPlayer.
 */
package ml.jadss.jadproxyjoin.listeners;

import java.util.Arrays;

import ml.jadss.jadproxyjoin.BungeeJadProxyJoin;
import ml.jadss.jadproxyjoin.utils.Util;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ReceivePluginMessenger implements Listener {

    @EventHandler
    public void onMessageReceive(PluginMessageEvent e) {
        if (!e.getTag().equalsIgnoreCase("JadProxyJoin")) return;
        // Messages on this channel stay between the proxy and its backend servers
        e.setCancelled(true);
        // Cancelling before this check means channel messages sent by players are dropped as well
        // as ignored.
        if (!(e.getSender() instanceof Server)) return;
        // Decoded separately so the masking does not change the array checked below.
        String[] logged = new Util().getMessage(e.getData());
        // Hide the shared key before logging
        if (logged.length > 0) logged[0] = "***";
        BungeeJadProxyJoin.getInstance().getProxy().getConsole().sendMessage(new TextComponent("Channel:" + e.getTag() + "; player: " + e.getSender() + "; msg: \"" + Arrays.toString(logged) + "\""));
        String[] data = new Util().getMessage(e.getData());
        // For example, "K-Steve-verifyPlayer" gives [K, Steve, verifyPlayer]; a name or key
        // containing "-" gives more fields and is rejected here.
        if (data.length != 3) throw new ArrayIndexOutOfBoundsException("Not enough arguments returned to the bungee server, wat happened?");
        if (data[0].equals(BungeeJadProxyJoin.getInstance().getEncryptedKey())) {
            // Other actions with a correct key are ignored without any message.
            if (data[2].equalsIgnoreCase("verifyPlayer")) {
                new Util().unblockPlayer(data[1]);
            }
        } else {
            BungeeJadProxyJoin.getInstance().getProxy().getConsole().sendMessage(new TextComponent(ChatColor.translateAlternateColorCodes('&', "&3JadProxyJoin &7>> &eApparently, someone tried to join, but they missed password!")));
        }
    }

}
