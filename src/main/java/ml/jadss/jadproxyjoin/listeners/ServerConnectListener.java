/*
 * Blocks each player when they connect to a backend server and sends that server an addPlayer
 * message with the encrypted key and the player's name; they stay blocked until a verifyPlayer
 * reply arrives.
 */
package ml.jadss.jadproxyjoin.listeners;

import ml.jadss.jadproxyjoin.utils.Util;

import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerConnectListener implements Listener {

    @EventHandler
    public void onPlayerJoin(ServerConnectedEvent e) {
        new Util().blockPlayer(e.getPlayer().getName());
        byte[] data = new Util().toByte(e.getPlayer().getName(), "addPlayer");
        e.getServer().sendData("JadProxyJoin", data);
    }

}
