/*
 * Copies a multipart servlet request body to an output stream. It first writes a Content-type
 * header naming the boundary taken from the body's first line, then a Content-Length header, then
 * the whole body.
 */
package COM.AldeNo.Util;

import java.io.DataOutputStream;

import javax.servlet.ServletInputStream;

import org.apache.commons.logging.LogFactory;

/** class to repackage sis request objects.
 */
class sisIndirection
{
   public void repackageContent(Object sis, int nLength, DataOutputStream os) 
   {
      int i,sz;
      byte b[];
      ServletInputStream is = (ServletInputStream)sis;

      sz = 1024;
      // The first read is capped at 1024 bytes and at the declared length.
      if (nLength < sz) sz = nLength;

      byte data[] = new byte[sz];
      try {
         // ServletInputStream.readLine keeps the newline, so the boundary carries its own CRLF and
         // ends the Content-type line. A read of under one byte means no body, and nothing is
         // written.
         sz = is.readLine(data,0,sz);
         if (sz < 1) return;
         
         StringBuffer bf = new StringBuffer("Content-type: multipart/form-data;");
         bf.append(' ');
         bf.append("boundary=");
         // Skips the two leading dashes, so --abc followed by CRLF yields boundary abc and that
         // CRLF.
         bf.append(new String(data,2,sz - 2));

         bf.append("Content-Length:");
         bf.append(' ');
         bf.append(Integer.toString(nLength));
         bf.append("\r\n\r\n");

         b = bf.toString().getBytes();
         os.write(b,0,b.length);

         
         // The first line is written back before the rest of the stream.
         os.write(data,0,sz);
         while ((i = is.read(data)) != -1) {
            os.write(data,0,i);
         }         
      } catch (Exception e) {
         LogFactory.getLog("com.fatwire.logging.cs").error("Exception in repackage" , e);
         throw new RuntimeException("Exception in repackage", e);
      }
   }
}
