package com.rentavik.clinical.service.talk;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.model2.Keywords;
import com.rentavik.clinical.kt.util.UrlBuilder;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.network.request.compose.CreateTalkRequest;
import com.rentavik.clinical.sync.ClinicalService;

/**
 * 	This class submits cases through the rounds API and reports the progress to a {@link CaseSubmitView}.
 */
public final
class CaseSubmitPresenterImpl implements CaseSubmitPresenter {
	/** Our rounds API client. */
	private final ClinicalService roundsApi;
	/** The view that is told about the submission. */
	final CaseSubmitView interactor;

	/**
	 * 	Creates a new presenter of a {@link CaseSubmitView}.
	 *
	 * 	@param roundsApi Our rounds API client.
	 * 	@param interactor the view that is told about the submission
	 */
	public
	CaseSubmitPresenterImpl(final ClinicalService roundsApi, final CaseSubmitView interactor) {
		this.roundsApi = roundsApi;
		this.interactor = interactor;
	}

	@Override
	public final
	void submitCase(final Keywords resources) {
		// A null case counts as zero attachments, so the message uses the wording without images.
		final int attachmentCount = (resources != null) ? resources.getTagCount() : 0;
		final String postfix = (attachmentCount > 0) ? " and images are " : " is ";

		interactor.showMessage("Submitting Case", "The case " + postfix + "being submitted");

		final CreateTalkRequest request = new CreateTalkRequest(resources);
		// The result picks the view call: showSuccess for a case without tags, showError with the
		// case ID and tags as JSON when it has tags, showStatus on failure.
		roundsApi.submit(request, new ResultCallback() {
			@Override
			public void onResult(final Object object) {
				final ApiResult response = (ApiResult)object;

				if (response != null) {
					if (response.isSuccess()) {
						final Talk talk = (Talk) response.getPayload();

						// Tags are read again here, so an empty tag array is handled the same as a
						// null one.
						final String[] urls = (resources != null) ? resources.getTags() : null;
						final boolean uploaded_images = (urls != null) && (urls.length != 0);

						if (!uploaded_images) {
							final String title = (talk != null) ? talk.getTitle() : null;
							interactor.showSuccess("Case submitted", (title != null) ? title : "");
						} else {
							interactor.showError(talk != null ? talk.getId() : null, UrlBuilder.toJsonArray(resources != null ? resources.getTags() : null));
						}
					} else {
						interactor.showStatus(response.getErrorMessage(), resources);
					}

					// Loading is cleared only after a non-null response; a null response sets it
					// to true.
					interactor.setLoading(false);
				} else {
					interactor.setLoading(true);
				}
			}
		});
	}
}
