import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/** Does for the applet what its host does in a page: parameters, code base, context, a window. */
class TestHost implements AppletStub
{
    final ABPollMasterEv applet = new ABPollMasterEv ();
    final Map<String, String> parameters = new HashMap<> ();
    final Path folder;
    final Frame frame = new Frame ();

    // stop() ends the worker with Thread.stop(). Should that land while the worker is posting a
    // repaint, the AWT event queue is left without its wake-up and every later window call hangs.
    // So before stop(), the host holds the worker in showStatus(), where nothing else is posted.
    volatile boolean holding;
    final Semaphore held = new Semaphore ( 0 );

    final AppletContext context = (AppletContext) Proxy.newProxyInstance ( getClass ().getClassLoader (),
            new Class<?>[] { AppletContext.class }, ( proxy, method, args ) ->
            {
                // Images come through the Toolkit; the status line and the rest are ignored.
                if ( method.getName ().equals ( "getImage" ) )
                    return Toolkit.getDefaultToolkit ().getImage ( (URL) args[0] );
                if ( method.getName ().equals ( "showStatus" ) && holding )
                {
                    held.release ();
                    Thread.sleep ( Long.MAX_VALUE );
                }
                return null;
            } );

    TestHost ( Path folder )
    {
        this.folder = folder;
    }

    /** Writes a file into the code base folder, as the page's owner would put it beside the applet. */
    TestHost file ( String name, String text ) throws Exception
    {
        Files.writeString ( folder.resolve ( name ), text );
        return this;
    }

    public String getParameter ( String name )
    {
        // Unless a test names another, the copyright notice is the one the applet holds when it asks.
        if ( name.equals ( "copyright" ) && !parameters.containsKey ( name ) )
            return applet.siteUrl;
        return parameters.get ( name );
    }

    public URL getCodeBase ()
    {
        try { return folder.toUri ().toURL (); }
        catch ( Exception e ) { throw new IllegalStateException ( e ); }
    }

    public URL getDocumentBase ()             { return getCodeBase (); }
    public AppletContext getAppletContext () { return context; }
    public boolean isActive ()               { return true; }
    public void appletResize ( int width, int height ) {}

    /** Shows the applet in a window and calls init(). */
    TestHost init ()
    {
        applet.setStub ( this );
        frame.add ( applet );
        frame.setSize ( 320, 340 );
        frame.setVisible ( true );
        applet.init ();
        return this;
    }

    /** init() and started(). */
    TestHost load () throws InterruptedException
    {
        return init ().started ();
    }

    /** Calls start(), then waits until run() is through loading, with or without success. */
    TestHost started () throws InterruptedException
    {
        applet.start ();
        for ( int i = 0; !loaded (); i++ )
        {
            if ( i == 6000 ) throw new AssertionError ( "the applet never finished loading" );
            Thread.sleep ( 20 );
        }
        return this;
    }

    /** run() moves the main panel to (10, 10) once it is through loading, just before its repaint loop. */
    boolean loaded ()
    {
        return applet.mainPanel != null && applet.mainPanel.getY () == 10;
    }

    /** Holds the worker in showStatus(), once run() is through loading, and returns when it is held. */
    void hold () throws InterruptedException
    {
        boolean wasHeld = holding;
        holding = true;
        if ( !wasHeld && loaded () ) held.acquire ();
    }

    /** stop() and start(), as when the user leaves the page and comes back; returns when run() is through again. */
    TestHost restart () throws InterruptedException
    {
        hold ();
        applet.stop ();
        applet.start ();
        held.acquire ();
        return this;
    }

    void close () throws InterruptedException
    {
        hold ();
        applet.stop ();
        frame.dispose ();
    }
}
