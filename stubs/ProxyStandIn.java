// Stand-in for the BungeeCord proxy: the API's own PluginManager loads and enables the jars of a plugins
// folder, and each typed line fires an event that a player or a backend server causes.

import static org.mockito.Mockito.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.PluginManager;
import org.mockito.stubbing.Answer;

public class ProxyStandIn {

    private final PrintStream out;
    private final PluginManager plugins;
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, Server> servers = new ConcurrentHashMap<>();
    private final Map<String, Server> connectedTo = new ConcurrentHashMap<>();

    public ProxyStandIn(File pluginsFolder, PrintStream out) {
        this.out = out;
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                out.println(r.getLevel() + ": " + new SimpleFormatter().formatMessage(r) + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }
            public void flush() {}
            public void close() {}
        });
        CommandSender console = mock(CommandSender.class, withSettings().name("CONSOLE"));
        doAnswer(print("")).when(console).sendMessage(any(BaseComponent.class));
        ProxyServer proxy = mock(ProxyServer.class);
        when(proxy.getLogger()).thenReturn(logger);
        when(proxy.getConsole()).thenReturn(console);
        when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
        // registerChannel only prints the name here, while the real proxy adds it to its set of
        // registered channels.
        doAnswer(i -> { out.println("registered channel " + i.getArgument(0)); return null; }).when(proxy).registerChannel(anyString());
        if (ProxyServer.getInstance() == null) ProxyServer.setInstance(proxy);
        plugins = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(plugins);
        plugins.detectPlugins(pluginsFolder);
        plugins.loadPlugins();
        plugins.enablePlugins();
    }

    public void handle(String line) {
        String[] w = line.trim().split("\\s+", 3);
        if (w.length == 3 && w[0].equals("connect")) {
            // Only ServerConnectedEvent is fired, while a real server change also fires
            // ServerConnectEvent and ServerSwitchEvent.
            connectedTo.put(w[1], server(w[2]));
            plugins.callEvent(new ServerConnectedEvent(player(w[1]), server(w[2])));
        } else if (w.length == 3 && w[0].equals("chat")) {
            boolean cancelled = plugins.callEvent(new ChatEvent(player(w[1]), connectedTo.get(w[1]), w[2])).isCancelled();
            out.println(w[1] + ": " + w[2] + (cancelled ? " -> cancelled" : " -> passed"));
        } else if (w.length == 3 && w[0].equals("message")) {
            ByteArrayDataOutput data = ByteStreams.newDataOutput();
            data.writeUTF(w[2]);
            Connection sender = players.containsKey(w[1]) ? players.get(w[1]) : server(w[1]);
            // The receiver is null here, while on a real proxy a message from a backend carries
            // the player connection as its receiver.
            plugins.callEvent(new PluginMessageEvent(sender, null, "JadProxyJoin", data.toByteArray()));
        } else {
            out.println("usage: connect PLAYER SERVER | chat PLAYER TEXT... | message SERVER TEXT");
        }
    }

    private ProxiedPlayer player(String name) {
        return players.computeIfAbsent(name, n -> {
            ProxiedPlayer player = mock(ProxiedPlayer.class, withSettings().name(n));
            when(player.getName()).thenReturn(n);
            doAnswer(print(n + " <- ")).when(player).sendMessage(any(BaseComponent.class));
            return player;
        });
    }

    private Server server(String name) {
        return servers.computeIfAbsent(name, n -> {
            Server server = mock(Server.class, withSettings().name(n));
            doAnswer(i -> {
                out.println(n + " <- " + i.getArgument(0) + ": " + ByteStreams.newDataInput(i.<byte[]>getArgument(1)).readUTF());
                return null;
            }).when(server).sendData(anyString(), any(byte[].class));
            return server;
        });
    }

    private Answer<Void> print(String prefix) {
        return i -> {
            out.println(prefix + ChatColor.stripColor(i.<BaseComponent>getArgument(0).toPlainText()));
            return null;
        };
    }

    public static void main(String[] args) throws IOException {
        ProxyStandIn proxy = new ProxyStandIn(new File(args.length > 0 ? args[0] : "plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) proxy.handle(line);
    }

}
