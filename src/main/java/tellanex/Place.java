package tellanex;

import java.util.Collection;
import java.util.Vector;

/**
 * Egy pont a 471x230-as világtérképen (LanguagePanel), egyben a nyelvválasztó lista eleme
 * (LanguageDialog).
 */
public class Place {
  public String fileName = "";            // a nyelvi fájl neve, pl. TellaNex_HUN.properties
  public int x, y;                        // a pont helye a térképen, 0 vagy kisebb: nem látszik
  public String name = "";                // a tooltip első sora: name - summary
  public String summary = "";
  public Collection details = new Vector(); // a tooltip további sorai (String)
  public String title = "";               // a dupla kattintásra nyíló ablak címe,
  public String heading = "";             // fejléce
  public String text = "";                // és szövege

  /**
   * a lista felirata
   */
  public String toString() {
    // With name "N", summary "S" and fileName "f.properties" this gives "N - S (f.properties)".
    // Empty fields still keep the " - " and the parentheses.
    return name + " - " + summary + " (" + fileName + ")";
  } // toString

} // Place
