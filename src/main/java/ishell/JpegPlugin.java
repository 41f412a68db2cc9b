/*
 * A JFace plugin that adds an image tab with three toolbar actions, passes each incoming packet to
 * a PacketProcessor unless the plugin is paused, and redraws through a PlotCanvas run on the
 * display thread. init must run first, because it creates the history list, the tab container and
 * the form toolkit, and refreshUi relies on the container. shutdown disposes whichever of the UI
 * objects exist.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.util.LinkedList;

import org.apache.log4j.Category;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class JpegPlugin extends Plugin
{
    private static Category log =
        Logging.get(JpegPlugin.class);

    int historyLimit = 50;
    LinkedList history = null;
    Composite container = null;
    FormToolkit formToolkit = null;
    ScrolledForm scrolledForm = null;
    boolean initialized = false;

    @Override
    public int[] init()
    {
        history = new LinkedList();

        CTabItem tabItem = getTabItem("Jpeg Illustrator");
        tabItem.setImage(IconTheme.lookup("image-x-generic"));
        container = getTabContainer(true);
        GridLayout grid = new GridLayout(1, false);
        container.setLayout(grid);
        addToolBarAction(new DeleteImagesAction(this));
        addToolBarAction(new ViewHistoryAction(this));
        addToolBarAction(new TakePhotoAction(this));
        formToolkit = new FormToolkit(container.getShell().getDisplay());
        log.debug("JPEG plugin init done");
        return new int[] {108};
    }

    @Override
    public void receivePacket(MessagePacket packet)
    {
        // The processor's run is called directly, so packet handling happens on the caller's
        // thread before this method returns.
        if (!isPaused())
        {
            (new PacketProcessor(this, packet)).run();
        }

        // Logged whether or not the packet was processed.
        log.debug("JPEG plugin packet rx");
    }

    protected final void refreshUi()
    {
        // syncExec blocks the calling thread until the canvas runnable has finished on the display
        // thread.
        container.getDisplay().syncExec(new PlotCanvas(this));
    }

    @Override
    public void shutdown()
    {
        // Each of these may be null, for instance when init never ran.
        if (scrolledForm != null)
        {
            scrolledForm.dispose();
        }
        if (formToolkit != null)
        {
            formToolkit.dispose();
        }
        if (container != null)
        {
            container.dispose();
        }
    }

    @Override
    public String getName()
    {
        return "Jpeg illustrator";
    }

    @Override
    public String getDescription()
    {
        return "Draws jpegs";
    }
}
