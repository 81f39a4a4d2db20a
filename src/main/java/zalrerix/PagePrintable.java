/*
 * Printable that also takes a page format, reports its page count and can be closed.
 */
package zalrerix;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

public interface PagePrintable extends Printable {

	void setPageFormat(PageFormat pageFormat);


	int getPageCount();


	void close();
}
