/*
 * Condition node that passes only when all of its child nodes pass, each evaluated against the
 * same scene and variable table.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class AndNode extends ScriptNode{	
	public Vector children;

	public final boolean evaluate(GameScene context, Hashtable variables){
	    boolean result = false;		
		int passedCount = 0;	
		
		int childCount = children.size();
		
		// Every child is evaluated even after one fails; with no children the test 0 >= 0 passes.
		for(int i = 0; i < childCount; i++){
			ScriptNode node = (ScriptNode)children.elementAt(i);
			result = node.evaluate(context, variables);
			
			if(result)
				passedCount++;
		}
		return passedCount >= childCount;
	}
	public AndNode(int type, String param){
		super.type = type;
		source 		= param;
		children	= new Vector(10);
	}
}
