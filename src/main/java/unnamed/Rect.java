/*
 * Mutable rectangle given by its four edge coordinates, with no behaviour.
 */
package unnamed;

public final class Rect{
   public int left;
   public int top;
   public int right;
   public int bottom;
   
   public Rect(){
   }
}
