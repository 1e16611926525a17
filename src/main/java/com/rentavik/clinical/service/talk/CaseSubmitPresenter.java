package com.rentavik.clinical.service.talk;

import com.rentavik.clinical.model2.Keywords;

/**
 * 	This interface defines presenters that submit cases and report to a {@link CaseSubmitView}.
 */
public
interface CaseSubmitPresenter {
	/**
	 * 	Submits a case.
	 *
	 * 	@param resources the case to submit. May be <code>null</code>.
	 */
	void submitCase(Keywords resources);
}
