/*
 * Thread that reads Popmail lines until one starts with +OK or getLine returns null. When bCheck
 * is false, it reads a single line.
 */
package COM.AldeNo.Util;

class Connector extends Thread {
    Popmail pm;

    boolean bCheck = true;

    Connector(Popmail pm) {
        this.pm = pm;
    }

    @Override
    public void run() {
        do {
            if (pm.getLine() == null) {
                return;
            }
        } while (bCheck && !pm.mLine.regionMatches(0, "+OK", 0, 3));
    }
}
