/*
 * Orders NamedValue rows by name or by value, depending on the column field. The result is flipped
 * unless the table's sort direction is SWT.UP.
 */
package ishell;

import java.math.BigInteger;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public final class ColumnSorter extends ViewerSorter
{
	/** The column the symbol table is sorted by */
	enum Column { SYMBOL, SIZE }

	/**
	 * While this is null, compare yields 0 for every pair, so rows keep their order.
	 */
	Column column = null;
	
	ColumnSorter() {
		
	}
	
	@SuppressWarnings("boxing")
	public final int compare(Viewer viewer, Object e1, Object e2)
	{
		int result = 0;
	    NamedValue p1 = (NamedValue) e1;
	    NamedValue p2 = (NamedValue) e2;
	    
        if (column == Column.SYMBOL)
        	result = p1.name.compareTo(p2.name);
        else if (column == Column.SIZE)
        	result = BigInteger.valueOf(p1.value).compareTo(BigInteger.valueOf(p2.value));
        
	    // Any direction other than SWT.UP, including none, negates the result; equal rows still
	    // compare as 0.
	    if (((TableViewer) viewer).getTable().getSortDirection() == SWT.UP)
	    	return result;
	    else
	    	return -result;	    
	}
}
