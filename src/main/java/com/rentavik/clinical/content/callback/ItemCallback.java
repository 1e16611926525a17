/*
 * Interface that hands back an ApiResult together with an int position.
 */
package com.rentavik.clinical.content.callback;

import com.rentavik.clinical.model.ApiResult;

public interface ItemCallback {
			
		public void deliver(int position, ApiResult data);
	
}
