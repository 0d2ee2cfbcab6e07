package com.dralevan.hocalwire.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates the models
 */
public class SDKObjectFactory
{

	private static HashMap<String, RDBaseModel>	modelMap	= new HashMap<String, RDBaseModel>();
	private static ArrayList<RDBaseModel>		models		= new ArrayList<RDBaseModel>();

	private static final String					CONTACT_MODEL			= "contactModel";
	private static final String					USER_MODEL				= "userModel";

	/**
	 * This method has an empty body, so models are only ever created lazily through getModel.
	 */
	public static void createAllSDKObjects()
	{
	}

	/**
	 * 
	 * @param modelName
	 *          name of the model. Create it using reflection if it is not in the map
	 * @return the cached or newly created model, or null if it could not be created
	 */
	public static RDBaseModel getModel(String modelName)
	{

		// The class name is also the cache key. A cached model is returned as is, without calling
		// initialize again.
		RDBaseModel model = modelMap.get(modelName);

		if (model == null)
		{
			Class<?> cls;
			try
			{
				cls = Class.forName(modelName);
				// Any failure in lookup, construction, the cast or initialize ends in the catch.
				// The method then returns null and caches nothing.
				model = (RDBaseModel) cls.newInstance();
				model.initialize();
				// The model is cached only after initialize returns, so a failed name is tried
				// again on the next call.
				modelMap.put(modelName, model);
			}
			catch (Exception e)
			{
				model = null;
			}
		}
		return model;

	}

	public static RDBaseModel getModel(String modelName, boolean alwaysCreateNew)
	{
		// any cached instance is always replaced by a new one
		if (modelMap.get(modelName) != null)
			modelMap.remove(modelName);

		RDBaseModel model = null;
		Class<?> cls;
		try
		{
			cls = Class.forName(modelName);
			model = (RDBaseModel) cls.newInstance();
			model.initialize();
			modelMap.put(modelName, model);
		}
		catch (Exception e)
		{
			model = null;
		}
		return model;

	}

}
