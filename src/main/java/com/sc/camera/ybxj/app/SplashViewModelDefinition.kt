/*
 * Builds a SplashViewModel from the SplashRepository that the given Koin scope resolves, which
 * repositoryModule registers as a singleton, and ignores the definition parameters.
 */
package com.sc.camera.ybxj.app

import app.data.repository.SplashRepository
import com.sc.camera.ybxj.viewmodel.SplashViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SplashViewModelDefinition: Function2<Scope, DefinitionParameters, SplashViewModel> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): SplashViewModel {
        return SplashViewModel(
            scope.get<SplashRepository>(),
        )
    }
}
