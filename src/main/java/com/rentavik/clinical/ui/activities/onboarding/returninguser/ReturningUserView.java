/*
 * Operations for the returning-user welcome screen; in its activity navigateHome starts onboarding
 * and openHome starts the home screen.
 */
package com.rentavik.clinical.ui.activities.onboarding.returninguser;

import com.rentavik.clinical.ui.activities.base.BaseView;

public interface ReturningUserView extends BaseView {

    void setName(String userName);

    void setSpecialty(String specialty);

    void setContinueLabel(String labelText);

    void setSkipLabel(String labelText);

    void navigateHome();

    void openHome();
}
