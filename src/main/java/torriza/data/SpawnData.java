package torriza.data;

public class SpawnData {

	public boolean type; // true if Mob : false if NPC
	
	public int id;
	public int count;

	@Override
	public String toString(){
		// For example, type true, id 7 and count 3 give "MOB 7 : #3".
		return (type ? "MOB" : "NPC") + " " + id + " : #" + count;
		
	}
	
}
