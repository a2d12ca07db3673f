/*
 * Answers each datagram received on the given socket by sending its contents back to the sender's
 * address and port. When echo is set, it prints the sender and the buffer size first.
 */
package com.torvelio.support;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.logging.Logger;

public class MulticastEchoReceiver extends DatagramReceiver
	{
	public boolean echo = false;
    private static Logger logger = Logger.getLogger("com.mileren.admin"); 
	
        
/*____________________________________________________________________*/	
	public MulticastEchoReceiver(DatagramSocket ds,boolean echo)
		throws SocketException
	{
		super("McastReceiverTest thread",ds);
		this.echo=echo;
	}
/*____________________________________________________________________*/
	public void handlePacket(DatagramPacket pkt) 
		{
		// Trimming drops trailing zero padding and whitespace from the whole buffer, so the reply
		// can be shorter than what was received. Both decoding and encoding use the platform
		// default charset.
		String recvdString = new String(pkt.getData()).trim();
		if (echo)
			System.out.println("Received from [sender=" + pkt.getAddress().getHostAddress() +
					   ':' + pkt.getPort() +"] packet size: " + pkt.getData().length + " bytes");
		
		byte[] buf = recvdString.getBytes();
		DatagramPacket sendPkt = new DatagramPacket(buf, buf.length, pkt.getAddress(),pkt.getPort());
		try{
			getSocket().send(sendPkt);
		   }
        catch (IOException e ) { e.printStackTrace(); }
		}
	}
