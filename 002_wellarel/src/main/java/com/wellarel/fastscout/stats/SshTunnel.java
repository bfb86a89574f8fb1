/*
 * Opens SSH sessions that forward a local port to a remote host and port. Each session is kept
 * under its local port number so destroyTunnel can later disconnect it. Both methods are
 * synchronized on the class, so they never touch the shared session map at the same time.
 */
package com.wellarel.fastscout.stats;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class SshTunnel {

    private static HashMap<Integer,Session> openSessions = new HashMap<>();
    
    public static synchronized int createTunnel(String tunnelSshUser, String sshPrivateKeyFilePath, String tunnelHost,
        String knownHosts, String remoteHost, int remotePort)
    {
        try
        {
            JSch jsch = new JSch();
            // Host keys are read from the knownHosts text, not from a file, and the server is
            // checked against those entries.
            jsch.setKnownHosts(new ByteArrayInputStream(knownHosts.getBytes(Charset.defaultCharset())));
            jsch.addIdentity(sshPrivateKeyFilePath);
            Session session = jsch.getSession(tunnelSshUser, tunnelHost, 22);
            session.connect();

            // Local port 0 lets the library pick a free port, and that port is what the caller
            // gets back.
            int assingedPort = session.setPortForwardingL(0, remoteHost, remotePort);
            System.out.println("localhost:" + assingedPort + " -> " + remoteHost + ":" + remotePort + " via " + tunnelSshUser + "@" + tunnelHost);
            openSessions.put(assingedPort, session);
            return assingedPort;
        } catch (JSchException e)
        {
            // On failure the user sees the message and 0 is returned in place of a port.
            JOptionPane.showMessageDialog(null, "Cannot establish SSH tunnel: " + e.getMessage());
            return 0;
        }
    }

    public static synchronized void destroyTunnel(int localPort)
    {
        Session session = openSessions.get(localPort);
        // An unknown or already removed port is ignored.
        if (session != null)
        {
            session.disconnect();
            openSessions.remove(localPort);
        }
    }

}
