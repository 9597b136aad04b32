package COM.AldeNo.Apps.Install.common;

/**
 * Holds the configuration of one server engine
 */


class EngineConfigurator
{
    
	private String name;
    
	private String className;
    
	private String requiredParameters;
    
	private String enginetype;
    
	private final String parameterSeprator = ",";
    
	
	
	/**
     * 
     * @param	String		The name of the configurator
     * @return	void
     */
    
    public void setName(String name)
    {
    
        this.name = name;
	
    }
    
     

	/**
     * 
     * @param	String		The name of the configurator class
     * @return	void
     */
    
    public void setClassName(String className)
    {
    
        this.className = className;
    
	}
    
     
	
	/**
     * 
     * @param	String		The comma seprated required parameter to the configurator
     * @return	void
     */
    
    public void setRequiredParameters(String requiredParameters)
    {
    
        // Stored as one string without splitting. Any commas stay inside it exactly as read.
        this.requiredParameters = requiredParameters;
	
    }
    
     

    /**
     * 
     * @param	String		The enginetype attribute of the engine
     * @return	void
     */
    
    public void setEngineType(String enginetype)
    {
    
        this.enginetype = enginetype;
	
    }
    
	    
	
	/**
     * 
     * @param	none
     * @return	String		The name of the configurator
     */
    
    public String getName()
    {
    
        return this.name;
	
    }
    
    
	
	/**
     * 
     * @param	none
     * @return	String		The name of the configurator class
     */
    
    public String getClassName()
    {
    
        return this.className;
	
    }
    
    
    
	/**
     * 
     * @param	none
     * @return	String		The comma seprated required parameter to the configurator
     */
    
    public String getRequiredParameters()
    {
    
        return this.requiredParameters;
	
    }
	

	
	/**
     * 
     * @param	none
     * @return	String		The enginetype attribute of the engine.
     */
    
    public String getEngineType()
    {
    
        return this.enginetype;
	
    }
}
