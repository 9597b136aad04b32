package COM.AldeNo.Interfaces;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Provides access to the servlet, its request and its response.
 * 
 */

public interface IServlet {
  HttpServletRequest getServletRequest();
    
  HttpServletResponse  getServletResponse();

  HttpServlet getServlet();
}
