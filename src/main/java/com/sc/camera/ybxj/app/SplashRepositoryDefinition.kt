package com.sc.camera.ybxj.app

import app.data.repository.SplashRepository
import com.sc.camera.ybxj.repository.datasource.DataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object splashRepositoryDefinition: Function2<Scope, DefinitionParameters, SplashRepository> {
    /**
     * Parameters are unused; scope.get throws if no DataSource is registered in the scope.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): SplashRepository {
        return SplashRepository(
            scope.get<DataSource>(),
        )
    }
}
