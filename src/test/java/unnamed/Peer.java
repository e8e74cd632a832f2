package unnamed;

/**
 * A second player for the tests: its own connection to the stand-in server, logged in to the
 * game, sending its requests as the client would.
 */
final class Peer {
	final String name;
	private final SocketClient link;

	Peer(String name) throws Exception {
		this.name = name;
		link = new SocketClient("socket://127.0.0.1:" + Play.server.port());
		link.connect();
		expect(100);
		send(Messages.buildLogin(name, "pw", 1, null, null));
		if (new PropertyTable(link.readResponse()).getInt(1) == 3008) {
			// a new account's page check, passed
			send(Messages.saveAccount(1, name, "pw", null));
			expect(3007);
		}
	}

	void send(byte[] request) throws Exception {
		link.send(request, request.length);
	}

	/** The next reply with this code; others are skipped. */
	PropertyTable expect(int code) throws Exception {
		while (true) {
			PropertyTable reply = new PropertyTable(link.readResponse());
			if (reply.getInt(1) == code)
				return reply;
		}
	}

	String[] friends() throws Exception {
		send(Messages.requestFriendList(name));
		return expect(4501).getStringArray(192);
	}

	void close() {
		link.close();
	}
}
