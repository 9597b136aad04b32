package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

//  SystemExec -- tag is <<?SysExec cmd="..." wait=true sysout="outvar" syserr="errvar">>
class SysExec extends xmlTag {

    String      cmd     = getAtt("CMD");
    String      waitstr;
    String      sysout;
    String      syserr;

    public SysExec(Element e) {
        super(e);
        eError(cmd, "Tag is invalid:");
        waitstr = getAtt("WAIT");
        sysout = getAtt("SYSOUT");
        syserr = getAtt("SYSERR");
        name = "System " + cmd;
    }

    public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
    {
        sexecute(app,owner);
        boolean bwait = false;

        // WARNING: how to send input!?
        String ecmd = app.doStandardReplace(cmd);
        if (waitstr!= null) {
            String ewait = app.doStandardReplace(waitstr);
            if (ewait.equals("true")) bwait=true;
        }

        String stdout = null;
        String stderr = null;
        if (sysout != null) stdout = app.doStandardReplace(sysout);
        if (syserr != null) stderr = app.doStandardReplace(syserr);

        try {
           processSysExec(app,ecmd,stdout,stderr,bwait);
        } catch(Exception e) {}
        return true;
    }



    /**   Runs a system command and optionally captures its output streams.
       @param  app         application receiving the variables and the error status.
       @param  cmd         command line to execute.
       @param  outstream   std variable name, or null to ignore.
       @param  errstream   std variable name or null to ignore.
       @param  bWait       true if we should wait for the process to terminate
        before continuing.
    */
    public boolean processSysExec(ftAppLogic app,String cmd,String outstream,String errstream,boolean bWait)
    throws Exception
    {
        try
        {
            Process p = Runtime.getRuntime().exec(cmd);

            String tmp = "";
            if (outstream != null) {
               byte [] b = ftUtil.readFromInStream(p.getInputStream(),1000);
               if (b!=null) {
                 int k = ftUtil.stripNulls(b,b.length);
                 tmp = new String(b,0,k);
               }
               app.addNewVariable(outstream, tmp);
            }
            tmp = "";
            if (errstream != null) {
               byte [] b = ftUtil.readFromInStream(p.getErrorStream(),1000);
               if (b!=null) {
                 int k = ftUtil.stripNulls(b,b.length);
                 tmp = new String(b,0,k);
               }
               app.addNewVariable(errstream, tmp);
            }
            if (bWait) try { p.waitFor(); } catch (Exception exception) {
                log.error("Exception processing command " + cmd, exception);
                app.setError(ftErrors.processExceptionerr);
                return false;
            }
            if (bWait) app.setError(p.exitValue());
        }  //end try block
        catch (Exception exception)
        {
            log.error("Exception processing command " + cmd, exception);
            app.setError(ftErrors.processExceptionerr);
            return false;
        }
        return true;
    }

}
