/*
 * Listener with one callback that receives an int state; RowChange is 0.
 */
package COM.AldeNo.Apps;

import java.util.EventListener;

interface MyChangeListener extends EventListener {
    int RowChange = 0 ;
    public void MyStateChanged( int state ) ;
}
