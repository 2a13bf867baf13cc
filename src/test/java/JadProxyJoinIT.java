/*
 * Integration tests that copy the built plugin jar into a temporary plugins folder, start
 * ProxyStandIn on it, feed it text lines and assert on what it prints. start builds a fresh folder
 * and proxy, send feeds lines and returns only the new output, and keySent connects a player and
 * extracts the key from the addPlayer message sent to the lobby. The tests cover the default
 * config, key derivation, blocking and unblocking commands, rejected verification, a malformed
 * message and concurrent connects.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JadProxyJoinIT {

    @TempDir
    Path dir;
    /**
     * One buffer shared by every proxy started in a test, so read stays valid across start calls.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ProxyStandIn proxy;
    /**
     * Count of bytes in out already returned by send.
     */
    private int read;

    /**
     * Needs target/JadProxyJoin.jar from a build; with a null config no file is written, so the
     * plugin creates its default.
     */
    private void start(String folder, String config) throws IOException {
        Path plugins = Files.createDirectories(dir.resolve(folder));
        Files.copy(Path.of("target/JadProxyJoin.jar"), plugins.resolve("JadProxyJoin.jar"));
        if (config != null) {
            Files.writeString(Files.createDirectories(plugins.resolve("JadProxyJoin")).resolve("config.yml"), config);
        }
        proxy = new ProxyStandIn(plugins.toFile(), new PrintStream(out, true));
    }

    /** All printed since the last call. */
    private String send(String... lines) {
        for (String line : lines) proxy.handle(line);
        String printed = out.toString().substring(read);
        read = out.size();
        return printed;
    }

    private String keySent(String player) {
        // The key is the text before "-NAME-addPlayer", e.g. "K-Steve-addPlayer" gives K; the
        // assertion below fails if the lobby never received that message.
        Matcher sent = Pattern.compile("lobby <- JadProxyJoin: (.*)-" + player + "-addPlayer").matcher(send("connect " + player + " lobby"));
        assertTrue(sent.find());
        return sent.group(1);
    }

    @Test
    void startCopiesTheConfigRegistersTheChannelAndStarts() throws IOException {
        start("plugins", null);
        String printed = send();
        assertTrue(printed.contains("registered channel JadProxyJoin"));
        assertTrue(printed.contains("JadProxyJoin(Bungee) >> Plugin Started!"));
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(dir.resolve("plugins/JadProxyJoin/config.yml")));
    }

    @Test
    void keyFollowsAllThreeValuesOfAKeptConfig() throws IOException {
        String config = "security:\n  key: one\n  key2: two\n  key3: three\n";
        start("first", config);
        String key = keySent("Steve");
        assertFalse(key.contains("-"));
        assertEquals(config, Files.readString(dir.resolve("first/JadProxyJoin/config.yml")));
        // A second folder with the same config must yield the same key, since the derivation has
        // no random input.
        start("again", config);
        assertEquals(key, keySent("Steve"));
        for (String edited : new String[] {"one", "two", "three"}) {
            // Each value is replaced in turn, e.g. "key2: two" becomes "key2: other" in a folder
            // named two, and every change must give a different key.
            start(edited, config.replace(edited, "other"));
            assertNotEquals(key, keySent("Steve"));
        }
    }

    @Test
    void connectBlocksCommandsUntilTheBackendVerifies() throws IOException {
        start("plugins", null);
        String key = keySent("Steve");
        // Before verification a command is cancelled, while plain chat and commands from an
        // unknown player pass.
        assertTrue(send("chat Steve /server hub").contains("Steve: /server hub -> cancelled"));
        assertTrue(send("chat Steve hello").contains("Steve: hello -> passed"));
        assertTrue(send("chat Alex /server hub").contains("Alex: /server hub -> passed"));
        // Steve moves to hub, and hub sends verifyPlayer with the key from addPlayer, after which
        // his commands pass.
        send("connect Steve hub", "message hub " + key + "-Steve-verifyPlayer");
        assertTrue(send("chat Steve /server hub").contains("Steve: /server hub -> passed"));
    }

    @Test
    void wrongKeyOrAPlayerAsSenderKeepsTheBlock() throws IOException {
        start("plugins", null);
        String key = keySent("Steve");
        // A wrong key is only logged and leaves the player blocked.
        assertTrue(send("message lobby wrong-Steve-verifyPlayer").contains("someone tried to join, but they missed password!"));
        // The correct key sent from a player connection instead of a server must not unblock him.
        send("message Steve " + key + "-Steve-verifyPlayer");
        assertTrue(send("chat Steve /server hub").contains("Steve: /server hub -> cancelled"));
    }

    @Test
    void messageOfTwoPartsEndsInTheCodesException() throws IOException {
        start("plugins", null);
        // Two dash-separated parts instead of three; the check is on the exception text the log
        // handler prints.
        assertTrue(send("message lobby key-Steve").contains("ArrayIndexOutOfBoundsException: Not enough arguments"));
    }

    @Test
    void connectsAtOnceBlockEveryPlayer() throws IOException {
        start("plugins", null);
        // Creates all 20000 player mocks one after another, so the parallel connects below only
        // race inside the plugin.
        for (int i = 0; i < 20000; i++) proxy.handle("chat P" + i + " hi");
        // Concurrent connects must not lose any addition to the blocked set.
        IntStream.range(0, 20000).parallel().forEach(i -> proxy.handle("connect P" + i + " lobby"));
        for (int i = 0; i < 20000; i++) proxy.handle("chat P" + i + " /a");
        // Not a single "/a" may pass, i.e. every player ended up blocked.
        assertFalse(send().contains("/a -> passed"));
    }

}
