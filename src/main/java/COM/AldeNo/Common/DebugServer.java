package COM.AldeNo.Common;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Servlet.JSPServices;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class DebugServer extends WebDAVServer
{
   // Prefix that the JSP eval code places in front of element names
   private static final String m_sElementPrefix = "debug";

   protected DebugSocketListener mListener = null;
   protected Socket mDbgSocket = null;
   protected InputStreamReader mInStream = null;
   protected OutputStreamWriter mOutWriter = null;
   protected OutputStream mOutStream = null;
   protected Stack mElementStack = new Stack();
   protected BoolStatus mBDone = new BoolStatus(false);

   private boolean m_bWebDAV = false;

   private static final String m_strDebugElement = "debugelementname";

   static final int NTIME = 10;

   static final String stupidMsg =
                       "<font color='red'><b><br>" +
                       "Unable to connect to Debug Listener! " +
                       "Be sure client is running and the port specified " +
                       "matches the server's configured debug port." +
                       "</font></b>";

    /**
     * Constructor, optionally for WebDAV
     * 
     * @param rqo
     *      request object
     * @param bWebDAV
     *      true if want to setup the IServer object to support WebDAV.
     */
    public DebugServer(IFTRequest rqo, boolean bWebDAV)
    {
        super(rqo);
        m_bWebDAV = bWebDAV;
    }

   /**
    * Constructor that shares the debugging session state of an existing
    * DebugServer, if the supplied object is one.
    *
    * @param app an existing ContentServer whose debug information is copied
    *
    */
   public DebugServer(ContentServer app) {
       super(app);
       if (app instanceof DebugServer) {
           DebugServer ds = (DebugServer) app;
           mListener     = ds.mListener;
           mDbgSocket    = ds.mDbgSocket;
           mInStream     = ds.mInStream;
           mOutWriter    = ds.mOutWriter;
           mOutStream    = ds.mOutStream;
           mElementStack = ds.mElementStack;
           mBDone        = ds.mBDone;
       }
   }

    /**
    * Get the alias for this class instance.
    *
    * @return String - the alias "DebugServer"
    *
    */
   public final String alias()
   {
      return "DebugServer";
   }

   /**
    * Get handle to debug socket, then perform a debugging session, which
    * consists of a single servlet invocation, while fetching/returning input
    * from/to the debugging socket.
    *
    * Only set up and tear down the debugging session if this is the top level
    * call; a shared invocation reuses the existing debugging session.
    *
    * @throws ContentServerException if an error occures
    */
   public void execute() throws ContentServerException
   {
      if (!isShared)
      { // This is the main call, so create a new DebugSocketListener
         mListener = new DebugSocketListener();
      }
      super.init();

      // Do nothing if we can't connect to socket, just write an
      // error message to the output stream.
      if (getDebugOutputStream() != null)
      {
         try
         {
            super.execute();
         }
         finally
         {
            if (!isShared && mDbgSocket != null)
            { // This is the real deal, so write ending data and reset socket
               _writeDebugEnd();
            }
         }
      }
      else
      {
         iRequestObject.StreamResult(stupidMsg);
      }
   }

   private void _writeDebugEnd()
   {
      if (mListener.WaitForSocket())
      { // Tell the client we are done, then close the socket
         try
         {
            if (mOutWriter != null)
            {
               mOutWriter.write("\n<DebugDone/>\n");
               mOutWriter.flush();
               mOutWriter.close();
            }
            mInStream.close();
            mDbgSocket.close();
         }
         catch (IOException e)
         {
            getGenericLog().error("IOException :" + e.getMessage(), e);
         }
         finally
         {
            try
            {
               mDbgSocket.close();
            }
            catch (IOException closeException)
            {}
         }
      }
   }

   /**
    * Always true for this debugging IServer.
    *
    * @return boolean indicating if this is a debugging IServer
    *
    */
   public boolean isDebugging()
   {
      return true;
   }

   boolean m_bPushed = false;

   protected boolean prepareElement(String element, boolean msg,
                                    FTValList vList)
   {
      pushDebugElement(element);
      boolean result = super.prepareElement(element, msg, vList);
      if (!result)
         popDebugElement();
      return result;
   }


   public boolean evalTemplate(String sName, boolean bExecute)
      throws ContentServerException
   {
      try {
         return super.evalTemplate(sName, bExecute);
      } finally {
         popDebugElement();
      }
   }


   protected byte[] getJsp(String sName)
   {
      ftTimedHashtable timedHashtable = mElems.getXMLHash(true);
      FStringBuffer bytes = (FStringBuffer)timedHashtable.get(sName);

      if (bytes == null)
      {
         String sElement = sName;
         if (sElement.startsWith(m_sElementPrefix))
            sElement = sElement.substring(m_sElementPrefix.length());
         FStringBuffer origbytes = new FStringBuffer(super.getJsp(sElement));
         bytes = JSPServices.enableDebug(origbytes);
      }

      PrintWriter debugWriter = new PrintWriter(getDebugOutputStream());
      debugWriter.println("<DebugSource ELEMENT=\"" + getDebugElement() + "\">");
      debugWriter.flush();
      int nextIndex;
      int i = 0;
      while ((nextIndex = bytes.indexOf("<cs:debugbreak",i)) != -1)
      {
         debugWriter.println(bytes.substring(i, nextIndex));
         debugWriter.print("<DebugCode");
         i = nextIndex + 14;
      }
      debugWriter.print(bytes.substring(i));
      debugWriter.flush();
      debugWriter.println("</DebugSource>");
      debugWriter.flush();

      timedHashtable.put(sName, bytes);

      return bytes.toString().getBytes();
   }

   protected int jspExecute(String sName)
   {
      return super.jspExecute(m_sElementPrefix + sName);
   }

   /**
    * Wraps everything up into a debuggable element.
    *
    * @param element the element name to set up for debugging.
    *
    */
   public String evalElementString(String element)
   {
      pushDebugElement("XMLFilter Element " + element.hashCode());
      try {
         return super.evalElementString(element);
      } finally {
         popDebugElement();
      }
   }

   protected void evalPage(PageData page, Map<String, String> rssParams) throws ContentServerException 
   {

      // Debug output must never come from the cache
      forceNoCache();
      
      String debugElement = param(m_strDebugElement);

      // Fall through for WebDAV requests, registered pages,
      // or when no debug element is given
      if (m_bWebDAV || (page != null && page.isRegistered()) || !ftUtil.goodString(debugElement))
      {
          super.evalPage(page, rssParams);
      }
       else
      { // This must be a real browser and we're now in debug mode
         FTValList vIn = new FTValList();
         Exception cause = null;
         boolean result = prepareElement(debugElement, true, vIn);
         if (result)
         {
            addInputVariables(vIn, false);
            try
            {
               evalTemplate(debugElement, false);
            }
            catch (Exception exception)
            {
               result = false;
               cause = exception;
            }
         }

         if (!result)
         {
            throw new ContentServerException(
               "DebugServer error", cause,
               ContentServerException.ErrorCode.GENERAL_DEBUGSERVER_ERROR);
         }
      }
   }

   /**
    * Override parent class IServer to handle unique WebDAV items.
    *
    * @param pathInfo path info to examine
    * @return alternate string value overriding PathInfo
    *
    */
   protected String pagenameFromPathInfo (String pathInfo)
   {
      if (m_bWebDAV)
      {
         return super.pagenameFromPathInfo(pathInfo);
      }

      String pagename = pathInfo;
      if (ftUtil.goodString(pathInfo))
      {
         if (pagename.charAt(0) == '/')
            pagename = pagename.substring(1);
         pagename = partial(pagename);
      }
      return pagename;
   }

   /**
    * Return the stream object for debug output.
    *
    * @return OutputStream - the debugging output stream
    *
    */
   public OutputStream getDebugOutputStream()
   {
      if (!mListener.WaitForSocket())
      {
         getGenericLog().error("Failed to create debugging socket");
         return null;
      }

      return mOutStream;
   }

   /**
    * Push the element name and any other needed context onto a stack.
    * The element stack is used by doDebugBreak.
    *
    * @param debugElement the element name for the stack
    *
    */
   public void pushDebugElement(String debugElement)
   {
      mElementStack.push(debugElement);
   }

   /** An interface to encapsulate any name/value pairs to be passed to the debugger*/
   public interface DebugVariables {

      /** @return an array of 3 Vector objects as follows<ul><li>the first Vector contains a type for the variable (e.g. "variable" "field" etc.)</li> <li>the second Vector contains a variable name</li> <li>the 3rd Vector contains a value</li> </ul>*/
      public Vector[] getVariables();    

   }

   /**
    * Pop the last pushed element off the element stack.
    *
    */
   public void popDebugElement()
   {
      mElementStack.pop();
   }

   /**
    * Get the current element name from the debugger element stack.
    *
    * @return String - the element at the top of the debugger element stack
    *
    */
   public String getDebugElement()
   {
      return (String)mElementStack.peek();
   }

   /**
    * Implements the DebugBreak call from the debugging client.
    *
    * @param strBreakID the debug break identifier string
    */
   public void doDebugBreak(String strBreakID){
       doDebugBreak(strBreakID,null);
   }
   /**
    * Implements the DebugBreak call from the debugging client.
    *
    * @param strBreakID the debug break identifier string
    * @param otherVars an object encapsulating other name/value pairs to inform the debugger about
    *
    */

   public void doDebugBreak(String strBreakID,DebugVariables otherVars)
   {
      if (mBDone.value)
         return;

      if (!mListener.WaitForSocket())
      {
         getGenericLog().error("Failed to create debugging socket");
         return;
      }

      try
      {
         Writer mmOutWriter = new BufferedWriter(mOutWriter);

         mmOutWriter.write(
            "\n<DebugBreak ELEMENT=\"" + getDebugElement() +
                "\" ID=\"" + strBreakID + "\"/>\n");
         mmOutWriter.flush();

         int  nextInt;
         char nextChar;
         StringBuilder fromDebuger = new StringBuilder();

         nextInt = mInStream.read();
         while (nextInt != -1)
         {
            nextChar = (char)nextInt;
            if (Character.isWhitespace(nextChar))
               break;
            else
               fromDebuger.append(nextChar);
            nextInt = mInStream.read();
         }

         String debugCommand = fromDebuger.toString();
         if (debugCommand.startsWith("<QueryVariables/>"))
         {
            mmOutWriter.write(
               "\n<DebugVariables ELEMENT=\"" + getDebugElement() +
                    "\" ID=\"" + strBreakID + "\">\n");
            mmOutWriter.flush();


            // IStandardServices stuff - variables
            Enumeration paramNames;
            paramNames = paramKeys();
            while (paramNames.hasMoreElements())
            {
               String name = ftUtil.safeString((String)paramNames.nextElement());
               if (ftUtil.goodString(name))
               {
                  String value = ftUtil.safeString(param(name));
                  mmOutWriter.write(
                      "<DebugVariable LIST=\"Variables\" " +
                         "NAME=\"" + name + "\" VALUE=\"" + value + "\"/>\n");
               }
            }
            mmOutWriter.flush();

            // IStandardServices stuff - ssVariables
            Enumeration ssNames;
            ssNames = ssvariables.keys();
            while (ssNames.hasMoreElements())
            {
               String name = ftUtil.safeString((String)ssNames.nextElement());
               if (ftUtil.goodString(name))
               {
                  String value = ftUtil.safeString(ssparam(name));
                  mmOutWriter.write(
                      "<DebugVariable LIST=\"SSVariables\" " +
                         "NAME=\"" + name + "\" VALUE=\"" + value + "\"/>\n");
               }
            }
            mmOutWriter.flush();

            // IStandardServices stuff - counters
            Iterator iterator;
            iterator = getCounters().iterator();
            while (iterator.hasNext())
            {
               String name = (String)iterator.next();
               String value = getCounter(name).toString();
               mmOutWriter.write(
                   "<DebugVariable LIST=\"Counters\" " +
                      "NAME=\"" + name + "\" VALUE=\"" + value + "\"/>\n");
            }
            mmOutWriter.flush();

            // IStandardServices stuff - Objects
            CS oCS = (CS)getICS();
            iterator = oCS.getObjects().iterator();
            while (iterator.hasNext())
            {
               String name = (String)iterator.next();
               Object obj  = oCS.GetObj(name);
               mmOutWriter.write(
                   "<DebugVariable LIST=\"ObjectPool\" " +
                      "NAME=\"" + name + "\" VALUE=\"" + obj.toString() + "\"/>\n");
            }
            mmOutWriter.flush();

            // Additional client defined variables
            if (otherVars!=null){
                Vector [] vars = otherVars.getVariables();
                if (vars!=null){
                    for(int i=0;i<vars[0].size();i++)
                        mmOutWriter.write(
                            "<DebugVariable LIST=\"" + vars[0].elementAt(i) + "\" " +
                              "NAME=\"" + vars[1].elementAt(i) + "\" VALUE=\"" + vars[2].elementAt(i) + "\"/>\n");
                     mmOutWriter.flush();
                }
             }
            // Now the lists...
            int len;
            String name;
            String value;


            iterator = getLists().iterator();
            while (iterator.hasNext())
            {
              try
              {
                  String queryname = (String)iterator.next();
                  IList qry = getList(queryname);
                  for (int x=0; x<2; x++)
                  {
                    try
                    {
                        int colcount = (x==0) ? qry.numIndirectColumns() : qry.numColumns();
                        for (int cnum =0; cnum<colcount; cnum++)
                        {
                            try
                            {
                              name = (x==0) ? qry.getIndirectColumnName(cnum) : qry.getColumnName(cnum);
                              value = getQueryCol(qry, name);
                              if (value != null)
                                 mmOutWriter.write(
                                  "<DebugVariable LIST=\"" + queryname + "\" " +
                                    "NAME=\"" + name + "\" VALUE=\"" + value + "\"/>\n");
                            }
                            catch(Exception exception) {}
                        }
                    }
                    catch (Exception exception){}
                  }

                  len = specials.length;
                  for (int k=0; k<len; k++)
                  {
                      try
                      {
                        name = specials[k];
                        value = ftUtil.safeString(getQueryCol(qry, name));
                        if (value != null)
                          mmOutWriter.write(
                            "<DebugVariable LIST=\"" + queryname + "\" " +
                              "NAME=\"" + name + "\" VALUE=\"" + value + "\"/>\n");
                      }
                      catch (Exception exception) {}
                  }
              }
              catch (Exception exception){}
              mmOutWriter.flush();
            }

            mmOutWriter.write("</DebugVariables>\n");
            mmOutWriter.flush();

            fromDebuger = new StringBuilder();
            nextInt = mInStream.read();
            while (nextInt != -1)
            {
               nextChar = (char)nextInt;
               if (Character.isWhitespace(nextChar))
                  break;
               else
                  fromDebuger.append(nextChar);
               nextInt = mInStream.read();
            }

            debugCommand = fromDebuger.toString();
         }

         if (debugCommand.startsWith("<DebugDone/>"))
            mBDone.value = true;
      }
      catch (IOException e) // Catch IO Exceptions, set BoolStatus to true so
                            // we won't try to go to the socket again
      {
         getGenericLog().error("Exception in DebugBreak "+e.getMessage(), e);
         mBDone.value = true;
      }
   }


   /**
    * Connects to the debug client listening at the requester's address.
    */
   class DebugSocketListener extends Thread
   {
      boolean m_bAccepted = false;
      boolean m_bStarted  = false;

	  public void run() {
         int retry = 0;
         m_bStarted = true;
       getGenericLog().info("DebugServer waiting for connection...");
         while (!m_bAccepted)
         {
            try
            {
               int port = getIntProperty(
                   "ft.debugport");
               if (port == 0) {
                  port = 1025;
               }
               mDbgSocket = new Socket(iRequestObject.getRemoteAddr(), port);

               mInStream =
                  new InputStreamReader(mDbgSocket.getInputStream());
               mOutStream = mDbgSocket.getOutputStream();
               mOutWriter = new OutputStreamWriter(mOutStream);

               m_bAccepted = true;

	       getGenericLog().info("Connection established.");
            }
            catch (Exception e)
            {}

            if (mDbgSocket == null)
            {
               if (retry++ > NTIME)
               {
                  break;
               }

               try
               {
                  sleep(1000);
               }
               catch (InterruptedException e)
               {}
            }
         }
      }

      /**
       * Waits for debug socket to complete before returning control to owner.
       */
      boolean WaitForSocket()
      {
         if (!m_bAccepted)
         {
            if (!m_bStarted)
               start();

            try
            {
               if (isAlive())
                  join(120000);
            }
            catch (InterruptedException e)
            {
               m_bAccepted = false;
            }

         }

         return m_bAccepted;
      }
   }
}
