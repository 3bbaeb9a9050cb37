/*
 * Holds one product type's id and name together with the list of product groups under it, each an
 * id and name pair.
 */
package com.calvolin.JSONCommunicator;

import java.util.ArrayList;

public class RollProductConfigResult{
  
	public String strProductTypeId;
	public String strProductTypeName;
	public ArrayList<ProductGroup> productGroup;
	public class ProductGroup
	{
		public String strProductGroupId;
		public String strProductGroupName;
	}
}
