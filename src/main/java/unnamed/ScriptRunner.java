/*
 * Loads a binary script into a list of nodes and runs it step by step against a game scene. load
 * decodes a big-endian stream: a short count, then records that each start with a type byte.
 * readNode turns each record into a ScriptCommand whose parameters are joined with "/#", or into
 * an AndNode or ScriptBlock that gathers nested records. execute evaluates the top-level nodes in
 * order and keeps its place in position, so a later call resumes at the node that last failed;
 * load must run before execute, and all nodes share one variable table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ScriptRunner{
	/**
	 * Created by load and passed to every node's evaluate, so values one node stores are visible
	 * to later nodes.
	 */
	private Hashtable variables = null;
	private String	  resourcePath;
	private int		  resourceOffset;
	private int		  position;  // index of the next script command
	private Vector	  nodes      = null;

	private GameScene context;

	public ScriptRunner(String path, int offset, GameScene scene){
		variables 			= null;
		resourcePath 	= path;
		resourceOffset	= offset;
		context			= scene;
	}

	public final boolean load(){
		DataInputStream dis = null;
		// A negative offset names a standalone resource; otherwise the offset is an entry index
		// into a packed file read by ImageLoader.readResource.
		if(resourceOffset < 0){
			InputStream in = this.getClass().getResourceAsStream(resourcePath);
			dis = new DataInputStream(in);
		}else{
			byte[] data = ImageLoader.readResource(resourcePath, resourceOffset);
			dis = new DataInputStream(new ByteArrayInputStream(data));
		}

		byte	type = -1;
		ScriptNode node;
		boolean loaded = false;

		try{
			// The count only presizes the Vector; records are read until the stream reports no
			// bytes left.
			short nodeCount = dis.readShort();						
			nodes = new Vector(nodeCount);
			variables = new Hashtable();

			while(dis.available() > 0){
				type = dis.readByte();
				node = readNode(type, dis);
				// Records whose type yields no node are dropped here.
				if(node != null)
					nodes.addElement(node);
			}
			// Any read failure leaves loaded false, though nodes may already hold the records read
			// before it.
			loaded = true;
		}catch(Exception ex){
			System.out.println("Build Error: script's type is " + type);
			ex.printStackTrace();
		}
		try{
			dis.close();
		}catch(Exception ex){
		}
		return loaded;
	}

	private ScriptNode readNode(int type, DataInputStream dis) throws IOException{		
		ScriptNode node = null;
		// Fields are appended in file order with "/#" between them, e.g. type 1 with shorts 3 and
		// 7 gives "3/#7"; each case must read exactly its record's bytes, or every later record is
		// misread.
		StringBuffer param = new StringBuffer();
		
		switch(type){
			case 0:
				param.append(dis.readShort());		
				param.append("/#");
				param.append(dis.readShort());		
				param.append("/#");
				param.append(dis.readShort());
				node = new ScriptCommand(type, param.toString());
				break;
			case 1:
				param.append(dis.readShort());		
				param.append("/#");
				param.append(dis.readShort());						
				node = new ScriptCommand(type, param.toString());
				break;
			case 2:				
				param.append(dis.readByte());		
				param.append("/#");
				param.append(dis.readShort());		
				node = new ScriptCommand(type, param.toString());
				break;				
			case 3:
				param.append(dis.readByte());		
				param.append("/#");
				param.append(dis.readShort());		
				param.append("/#");				
				param.append(dis.readShort());
				node = new ScriptCommand(type, param.toString());
				break;
			case 4:
				node = new ScriptCommand(type, "");
				break;
			case 5:	
				param.append(dis.readShort());	
				param.append("/#");
				param.append(dis.readShort());	
				param.append("/#");
				param.append(dis.readShort());	
				param.append("/#");
				param.append(dis.readShort());	
				param.append("/#");
				param.append(dis.readShort());
				node = new ScriptCommand(type, param.toString());				
				break;		
			case 6:
				param.append(dis.readShort());				
				param.append("/#");
				param.append(dis.readUTF());				
				param.append("/#");
				param.append(dis.readUTF());
				node = new ScriptCommand(type, param.toString());				
				break;								
			case 7:
				param.append(dis.readShort());				
				param.append("/#");
				param.append(dis.readByte());
				node = new ScriptCommand(type, param.toString());				
				break;				
			case 8:
			case 9:
				param.append(dis.readByte());				
				param.append("/#");
				param.append(dis.readShort());				
				param.append("/#");
				param.append(dis.readShort());				
				param.append("/#");
				param.append(dis.readShort());				
				param.append("/#");
				param.append(dis.readShort());				
				node = new ScriptCommand(type, param.toString());			
				break;			
			case 10:
				param.append(dis.readByte());
				param.append("/#");
				param.append(dis.readShort());				
				param.append("/#");
				param.append(dis.readShort());				
				param.append("/#");
				param.append(dis.readShort());				
				param.append("/#");
				node = new ScriptCommand(type, param.toString());				
				break;					
			case 11:		
				param.append(dis.readByte());
				param.append("/#");
				param.append(dis.readShort());
				param.append("/#");
				param.append(dis.readUTF());	
				node = new ScriptCommand(type, param.toString());
				break;
			case 12:
				param.append(dis.readUTF());				
				param.append("/#");
				param.append(dis.readShort());				
				node = new ScriptCommand(type, param.toString());				
				break;	
			case 13:
				param.append(dis.readShort());		
				param.append("/#");
				param.append(dis.readShort());		
				param.append("/#");
				param.append(dis.readShort());		
				param.append("/#");
				param.append(dis.readShort());		
				param.append("/#");
				param.append(dis.readShort());
				node = new ScriptCommand(type, param.toString());
				break;
			case 14:
				// Children are read by recursive calls, so they may themselves be AndNodes or
				// blocks with their own lists; the type byte that ends a list is consumed without
				// producing a node.
				AndNode andNode = new AndNode(type, "");	
				
				// child nodes follow until a type that yields no node
				while((node = readNode(dis.readByte(), dis)) != null)
					andNode.children.addElement(node);
				node = andNode;	
				break;
			case 16:
				param.append(dis.readUTF());				
				param.append("/#");
				param.append(dis.readByte());				
				param.append("/#");
				param.append(dis.readShort());	
				// The block's own header fields (a string, a byte and a short) come before its
				// children.
				ScriptBlock block = new ScriptBlock(type, param.toString());				
				
				// child nodes follow until a type that yields no node
				while((node = readNode(dis.readByte(), dis)) != null)
					block.children.addElement(node);	
				node = block;
				break;
			// Each of these types carries a single signed byte.
			case 18:
			case 19:
			case 21:
			case 23:
			case 24:
				param.append(dis.readByte());					
				node = new ScriptCommand(type, param.toString());				
				break;
			case 20:
				node = new ScriptCommand(type, "");		
				break;								
			case 22:
				param.append(dis.readShort());
				param.append("/#");
				param.append(dis.readShort());
				param.append("/#");
				param.append(dis.readShort());
				param.append("/#");
				param.append(dis.readShort());
				node = new ScriptCommand(type, param.toString());				
				break;
			case 25:
				param.append(dis.readShort());					
				node = new ScriptCommand(type, param.toString());					
				break;
			case 26:
			case 27:
			case 28:
				param.append(dis.readUTF());								
				node = new ScriptCommand(type, param.toString());						
				break;
			// Unknown types, including 15 and 17, yield null; at top level that null is not added
			// to nodes.
			default:
				break;
		}
		return node;
	}
	
	/**
	 * Returns true once every node has passed; e.g. with 5 nodes where node 2 fails, position
	 * becomes 2 and false is returned, and the next call evaluates node 2 first.
	 */
	public final boolean execute(){
		int nodeCount = nodes.size();
		ScriptNode node = null;

		try{
			// Starting at position keeps i and position equal, so each passing node advances both.
			for(int i = position; i < nodeCount; i++){
				node = (ScriptNode)nodes.elementAt(i);
				// An exception stops this call with position unchanged.
				if(node.evaluate(context, variables)){
					position++;					
				}else
					break;
			}
		}catch(Exception ex){
			// node is the one being evaluated when the exception occurred.
			System.out.println("Run Error: script's type is " + node.getType());
			ex.printStackTrace();
		}
		// With no nodes this returns true at once.
		return (position >= nodeCount);
	}
	
}
