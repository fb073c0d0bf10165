/*
 * DataMatrixAppletViewer: a stand-in for the browser that hosted DataMatrixApplet, since no browser
 * runs applets any more. It does the host's part and no more: a Frame holding the applet, an
 * AppletStub that answers getParameter from NAME=VALUE arguments, then init(), show, start().
 *
 *   java -cp target/classes examples/DataMatrixAppletViewer.java D=Hello MODE=C40 PFMT=C12X12 BC=BLUE X=0.2
 *
 * With no display, run it under xvfb-run -a.
 */
package examples;

import com.fenrevik.datamatrix.DataMatrixApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DataMatrixAppletViewer
{
	public static void main(String[] args)
	{
		start(args);
	}

	/** Starts the applet in a shown Frame, as a browser does, and returns it. */
	public static DataMatrixApplet start(String[] args)
	{
		Map<String,String> parameters=new HashMap<>();
		for (String arg : args)
		{
			// Every argument must be NAME=VALUE: without '=', i is -1 and substring throws. A
			// later argument with the same name replaces an earlier one.
			int i=arg.indexOf('=');
			parameters.put(arg.substring(0,i),arg.substring(i+1));
		}
		DataMatrixApplet applet=new DataMatrixApplet();
		// Only getParameter carries data; the document base, code base and context are null.
		applet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame frame=new Frame("DataMatrixApplet");
		frame.addWindowListener(new WindowAdapter()
		{
			// Closing the window ends the whole JVM.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		frame.add(applet);
		frame.setSize(300,300);
		// init() comes before the frame is shown, in the order a browser keeps.
		applet.init();
		// start() paints on the applet's Graphics, which exists only once the frame is shown.
		frame.setVisible(true);
		applet.start();
		// The applet is returned so that callers can drive it and dispose the Frame that holds it.
		return applet;
	}
}
