/*
 * Edits the shared blocked list and converts channel messages to and from one UTF string of the
 * form key-player-action. toByte builds that string, getMessage splits it back into fields on "-".
 */
package ml.jadss.jadproxyjoin.utils;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import ml.jadss.jadproxyjoin.BungeeJadProxyJoin;

public class Util {

    public void blockPlayer(String name) {
        BungeeJadProxyJoin.getInstance().getPlayersBlocked().add(name);
    }

    public void unblockPlayer(String name) {
        // remove(Object) drops only the first match, so the loop repeats until every duplicate
        // entry is gone.
        while (BungeeJadProxyJoin.getInstance().getPlayersBlocked().contains(name)) {
            BungeeJadProxyJoin.getInstance().getPlayersBlocked().remove(name);
        }
    }

    public String[] getMessage(byte[] msg) {
        ByteArrayDataInput in = ByteStreams.newDataInput(msg);
        // readUTF expects the length-prefixed form that writeUTF produces, as in toByte.
        return in.readUTF().split("-");
    }

    public byte[] toByte(String player, String action) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(BungeeJadProxyJoin.getInstance().getEncryptedKey() + "-" + player + "-" + action);
        return out.toByteArray();
    }

}
