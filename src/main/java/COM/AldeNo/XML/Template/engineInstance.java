package COM.AldeNo.XML.Template;

import COM.AldeNo.Search.FTSearchEngine;

/*****
 *****     Container to contain instances of SearchEngines provided during execution
 *****     of tasks/elements
 *****/

class engineInstance {
    /**
     * Holds an engine name alongside the search engine instance for it.
     */
    public String m_sEngine = null;
    public FTSearchEngine m_eng = null;
    boolean mB = true;
}
