/*
 * Builds a FeedbackViewModel from the Koin scope's FeedbackRepository and ignores the definition
 * parameters.
 */
package com.sc.camera.ybxj.app

import com.sc.camera.ybxj.repository.FeedbackRepository
import com.sc.camera.ybxj.viewmodel.FeedbackViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FeedbackViewModelDefinition: Function2<Scope, DefinitionParameters, FeedbackViewModel> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): FeedbackViewModel {
        // Koin throws here if no FeedbackRepository definition can be reached from this scope.
        return FeedbackViewModel(
            scope.get<FeedbackRepository>(),
        )
    }
}
