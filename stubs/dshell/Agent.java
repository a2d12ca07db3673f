/*
 * Stand-in for the remote agent of the distributed shell utility that com.torvelio.cli.Dispatcher
 * talks to. The agent program is not part of this code base; this plain agent only lets the
 * Dispatcher's own code run on this machine: it listens on a port (default 9991), prints every
 * line a dispatcher sends (the command with -Dtotal_members/-Did, then each typed line), answers
 * each with "ok: <line>" on the socket, drops the connection on "kill" and exits on "stop".
 * It runs nothing.  Usage: java dshell.Agent [port]
 */
package dshell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Agent
{
    public static void main(String[] args) throws IOException
    {
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 9991);
        System.out.println("agent listening on port " + server.getLocalPort());
        while (true)
        {
            final Socket sock = server.accept();
            new Thread() {
                public void run() {
                    try {
                        serve(sock);
                    } catch (IOException e) {
                        System.out.println("connection lost: " + e);
                    }
                }
            }.start();
        }
    }

    /** one dispatcher connection: prints and answers each line, until "kill" or "stop" */
    static void serve(Socket sock) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
        PrintStream out = new PrintStream(sock.getOutputStream(), true);
        String line;
        while ((line = in.readLine()) != null)
        {
            System.out.println("received: " + line);
            out.println("ok: " + line);
            if (line.equalsIgnoreCase("kill"))
                break;
            if (line.equalsIgnoreCase("stop"))
                System.exit(0);
        }
        sock.close();
    }
}
