/*
 * Opens an HTTPS connection and reports whether any certificate in the server's chain passes its
 * signature and date checks and names the given holder and issuer organizations. The socket is
 * closed before returning, whether or not a match is found.
 */
package COM.AldeNo.Util.Https;

import talletix.Entity;
import talletix.SSL.SSLCertificate;
import talletix.SSL.SSLSocket;
import talletix.X500Name;
import talletix.X509;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.logging.LogFactory;

/** This class provides https certificate checks
 * @see HttpsSocket 
 */
public class HttpsUtil
{
   /** check to make sure the host certificate has the organization,issuer names
     */
   public static boolean checkCertificateHolder(String sHost, int nPort, String sProxy,int nProxyPort,
                                                String sOrg,String sIssuer) 
      throws IOException , UnknownHostException 
   {
      boolean bRC = false;
    
      // The cast requires the library's SSLSocket; the JSSE path returns a
      // javax.net.ssl.SSLSocket, and this cast fails with ClassCastException.
      SSLSocket sock = (SSLSocket)HttpsSocket.create(sHost, nPort, sProxy,nProxyPort);
      try {
        
      SSLCertificate certList = sock.getServerCert();
      // A missing chain leaves the result false.
      if (certList.certificateList != null) {
         int nSize = certList.certificateList.size();
         for (int ni=0;ni<nSize;ni++) {
            X509 cert = (X509)certList.certificateList.elementAt(ni);

            try {
               // Certificates failing signature or date checks are passed over.
               if (cert.verify() && cert.verifyCertDate()) {
                  String sName;
                    
                  Entity e = cert.getHolder();
                  // The holder name is the organization for X.500 names, otherwise the entity's
                  // general name.
                  if (e instanceof X500Name) 
                     sName = ((X500Name)e).getOrganizationName();
                  else 
                     sName = e.getName();
                    
                  X500Name issuer = cert.getIssuer();
                  String sIssuerName = issuer.getOrganizationName();
                    
                  // Both comparisons ignore case, and the first certificate matching both ends the
                  // scan.
                  if (sOrg.equalsIgnoreCase(sName) && sIssuerName.equalsIgnoreCase(sIssuer)) {
                     bRC = true;
                     break;
                  }
               }
            } catch (Exception e) {
               // An error on one certificate is logged, and the scan goes on with the next.
               LogFactory.getLog("com.fatwire.logging.cs").error("Exception in httpsutil " , e);
            }
         }
      }
      } finally {
         sock.close();
      }
        
      return bRC;
   }
   
   
}
