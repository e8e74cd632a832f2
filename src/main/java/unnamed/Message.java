/*
 * Plain record of strings, counters and a lock flag, with time stamped from Clock.now() on
 * creation.
 */
package unnamed;

public final class Message {
	public String label;
	public String text;
	public String code;
	
	public boolean locked;
	public int time;
	
	public int total;
	public int count;
	
	public String owner;
	
	public Message(){
		time = Clock.now();
	}
}
