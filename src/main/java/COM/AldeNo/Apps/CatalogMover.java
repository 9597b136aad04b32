package COM.AldeNo.Apps;

/**
* CatalogMover is the starting point for CatalogMover. This class will start a splash screen
* when run without arguments, call CatalogMoverEngine with the arguments passed to CatalogMover,
* and then exit with its return value.
*/

public class CatalogMover
{
  public static void main(String[] args)
  {
      SplashScreen sp = null;
      try
      	{
      	// The splash appears only with no arguments and stays at least 2 seconds. Splash errors
      	// are ignored.
      	if (args.length == 0)
          {
          sp = new SplashScreen();
	  	Thread.sleep(2000);
          }
      	}
      catch (Exception e) {}

	CatalogMoverEngine worker = new CatalogMoverEngine(args);

	try
		{
		// kill the splash screen (if any)
		if (sp != null) sp.die();
		// Start the CatalogMoverEngine
		int RetVal =  worker.run();
		// and return the proper return value
	      	Runtime rt = Runtime.getRuntime();
              	// Exits with the engine's return value; if run throws, the message is printed and
              	// the process exits with status 1.
              	rt.exit(RetVal);
	        }
	catch (Exception e) 
		{ 
      		System.err.println(e.toString()); 
      		Runtime.getRuntime().exit(1);
		
		}
     
    }	
}
