/*
 * Reads framed packets from a socket and writes raw bytes to it. connect must run first to open
 * the connection and its two streams. readResponse then picks a framing by mode. Mode 1 reads a
 * fixed 7-byte header that is checked against ByteKeys and carries the body length. Mode 2 reads a
 * text header up to a blank line and takes the body length from ByteUtils.decodeHeader. Both
 * framings collect header and body in one shared buffer. close clears open, so a read or send that
 * fails after closing returns null or nothing instead of throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient {
	private SocketConnection connection;
	private OutputStream output;
	private InputStream input;
	private String url;
	/**
	 * Body bytes still to read: set from the header, counted down in readFully, and left at zero
	 * once a body has been read.
	 */
	public int remaining = 0;
	public int packetLength = 0;
	private boolean open = true;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * 1 selects readPacket, 2 selects readSizedPacket; any other value makes readResponse return
	 * null.
	 */
	public int mode = 1;

	public SocketClient(String url) {
		this.url = url;
	}

	public final void connect() throws Exception {
		// Mode 3 is Connector.READ_WRITE, and false asks for no timeout exceptions.
		this.connection = ((SocketConnection) Connector.open(this.url, 3, false));
		this.input = this.connection.openInputStream();
		this.output = this.connection.openOutputStream();
		this.open = true;
	}

	private byte[] readPacket() throws Exception {
		try {
			byte[] header = new byte[7];
			readFully(this.input, header);
			// The header goes into the buffer as well, so a body length of 20 returns 27 bytes.
			this.buffer.write(header, 0, header.length);
			int length = parseHeader(header);
			byte[] body = new byte[length];
			readFully(this.input, body);
			this.buffer.write(body, 0, body.length);

			return this.buffer.toByteArray();
		} catch (Exception e) {
			if (!this.open)
				return null;
			throw e;
		}
	}

	private void readFully(InputStream stream, byte[] data) throws Exception {
		int i = 0;
		
		while ((i < data.length) && (this.open)) {
			int n = data.length - i;
			int j;
			if ((j = stream.read(data, i, n)) == -1) {
				throw new Exception("PACKAGE_ILLEGIMATE");
			}
			i += j;
			// The count goes down only while it is positive, so header reads after a finished body
			// keep it at zero.
			if (this.remaining > 0) {
				this.remaining -= j;
			}
		}
		// Closed part way: the caller's catch gives null, not a short packet.
		if (i < data.length) {
			throw new Exception("PACKAGE_ILLEGIMATE");
		}
	}

	private int parseHeader(byte[] data) throws Exception {
		// The body length is read at offset 5, and the bytes before keyLength must equal
		// ByteKeys.keyBytes; a length below 1 or any mismatch rejects the packet.
		int length = ByteUtils.readLength(data, 5);
		boolean valid = true;
		
		if (length < 1) {
			valid = false;
		}
		
		if (valid) {
			for (int i = 0; i < ByteKeys.keyLength; i++) {
				if (data[(0 + i)] != ByteKeys.keyBytes[i]) {
					valid = false;
					break;
				}
			}
		}
		
		if (!valid) {
			throw new Exception("PACKAGE_ILLEGIMATE");
		}
		
		// Whole packet size including the 7-byte header.
		this.packetLength = (length + 7);
		this.remaining = length;
		return length;
	}

	private byte[] readSizedPacket() throws Exception {
		try {
			byte[] header = readUntilBlankLine(this.input);
			// The third value decoded from the text header is the body length.
			this.remaining = ByteUtils.decodeHeader(header)[2];
			byte[] body = new byte[this.remaining];
			readFully(this.input, body);
			this.buffer.write(body, 0, body.length);
			return this.buffer.toByteArray();
		} catch (Exception e) {
			if (!this.open)
				return null;
			throw e;
		}
	}

	private byte[] readUntilBlankLine(InputStream stream)
			throws Exception {
		byte[] window = new byte[4];
		while (this.open) {
			byte[] single = new byte[1];
			int i;
			if ((i = stream.read(single)) == -1) {
				throw new Exception("PACKAGE_ILLEGIMATE");
			}
			if (i <= 0)
				continue;
			this.buffer.write(single, 0, single.length);
			// Keeps the last four bytes read and stops on CR LF CR LF (13 10 13 10); the result
			// includes the header bytes.
			System.arraycopy(window, 1, window, 0, 3);
			window[3] = single[0];
			if ((window[0] == 13) && (window[1] == 10)
					&& (window[2] == 13) && (window[3] == 10))
				break;
		}
		return this.buffer.toByteArray();
	}

	public final byte[] readResponse() throws Exception {
		byte[] packet = null;
		if (this.mode == 1)
			packet = readPacket();
		else if (this.mode == 2)
			packet = readSizedPacket();
		// The buffer is replaced only after a full packet, so the next read starts empty.
		if (packet != null) {
			this.buffer.close();
			this.buffer = new ByteArrayOutputStream();
		}

		return packet;
	}

	public final void send(byte[] data, int length)
			throws Exception {
		try {
			this.output.write(data, 0, length);
			this.output.flush();
		} catch (Exception e) {
			if (!this.open)
				return;
			throw e;
		}
	}

	public final void close() {
		try {
			// open is cleared before closing so that reads blocked on these streams see it when
			// they fail.
			this.open = false;
			if (this.connection != null) {
				this.connection.close();
				this.connection = null;
			}
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
