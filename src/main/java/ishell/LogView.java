/*
 * A composite holding one wrapping, scrollable text area for log output. The constructor adds an
 * SWTAppender to the root category. refresh later finds that appender and appends its queued
 * messages to the text.
 */
package ishell;

import ishell.gui.SWTAppender;
import ishell.util.Logging;

import java.util.Enumeration;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/** 
 *
 *
 * Text view of log messages collected by the SWTAppender
 * Call refresh() to populate
 */
public class LogView extends Composite {
    static {
        // Loading the class calls Logging.get for it; the result is not kept.
        Logging.get(LogView.class);
    }

    private SWTAppender appender = null;
    private StyledText textView;

    public LogView(Composite pc) {
        super(pc, SWT.NONE);

        FillLayout layout = new FillLayout(SWT.VERTICAL);
        layout.marginHeight = 3;
        layout.marginWidth = 6;
        setLayout(layout);

        textView = new StyledText(this, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        // The appender is not stored here; refresh finds it among the root appenders, taking the
        // first SWTAppender.
        Category.getRoot().addAppender(new SWTAppender());
    }

    /**
     *  Fetch collected log messages, insert into view-buffer
     */
    public final void refresh() {
        // Once the text passes 10000 characters it is replaced by a marker, so the buffer stays
        // bounded.
        if(textView.getText().length() > 10000)
            textView.setText("-- CUT --");
        if(null == appender) {
            for(Enumeration e = Category.getRoot().getAllAppenders();
                e.hasMoreElements();) {
                Object ao = e.nextElement();
                if(ao instanceof SWTAppender) {
                    appender = (SWTAppender)ao;
                    break;
                }
            }
        }        
        if(null == appender)
            return;
        while(appender.hasMessages())
            textView.append(appender.nextMessage() + "\n");
        // Moving the caret to the end and showing it scrolls to the newest message.
        textView.setSelection(textView.getCharCount(), textView.getCharCount());
        textView.showSelection();
    }
}
