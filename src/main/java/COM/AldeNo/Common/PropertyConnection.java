/*
 * Pairs a property set with its connection; closeDataCon closes only the connection.
 */
package COM.AldeNo.Common;

class PropertyConnection
{
    final FTProperties props;
    final FTConnection ftconn;

	PropertyConnection (FTProperties props, FTConnection ftconn)
	{
		this.props = props;
		this.ftconn = ftconn;
	}

    final void closeDataCon ()
    {
        ftconn.close();
    }
}
