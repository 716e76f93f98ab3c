/*
 * Builds a MainViewModel from the MaRepository that the given Koin scope resolves, which
 * repositoryModule registers as a singleton, and ignores the definition parameters.
 */
package com.sc.camera.ybxj.app

import com.sc.camera.ybxj.repository.MaRepository
import com.sc.camera.ybxj.viewmodel.MainViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MainViewModelDefinition: Function2<Scope, DefinitionParameters, MainViewModel> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): MainViewModel {
        return MainViewModel(
            scope.get<MaRepository>(),
        )
    }
}
