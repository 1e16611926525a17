package com.rentavik.clinical.service.talk;

import com.rentavik.clinical.model2.Keywords;

/**
 * 	This interface defines the views that are told about the submission of a case.
 */
public
interface CaseSubmitView {
	/**
	 * 	Shows a message with a title and a description.
	 *
	 * 	@param title the title of the message.
	 * 	@param description the description of the message.
	 */
	void showMessage(String title, String description);
	/**
	 * 	Called when the submission of a case failed.
	 *
	 * 	@param msg the error message of the response.
	 * 	@param resources the case that was submitted. May be <code>null</code>.
	 */
	void showStatus(String msg, Keywords resources);
	/**
	 * 	Called when a case that has images was submitted.
	 *
	 *	@param caseId the ID of the submitted case. May be <code>null</code>.
	 *	@param images the images of the case as a JSON array.
	 */
	void showError(String caseId, String images);
	/** 
	 * 	Called when a case without images was submitted.
	 *
	 * 	@param title the title of the message.
	 * 	@param message the title of the submitted case, or an empty string.
	 */
	void showSuccess(String title, String message);
	/** 
	 * 	Sets the loading status of this view.
	 * 	@param loading <code>true</code> when no response was received.
	 */
	void setLoading(boolean loading);
}
