package ishell;

/**
 * The state shared amongst all components and the main window.
 */
public final class SharedState {

    /**
     * All four members are created with the object and are public and reassignable.
     */
    public PlotConfig plotConfig = new PlotConfig();

    public DeviceList deviceList = new DeviceList();

    public SaveProjectAction saveProject = new SaveProjectAction();

    public NewProjectAction newProject = new NewProjectAction();

}
