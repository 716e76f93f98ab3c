package com.sc.camera.ybxj.app

import app.data.repository.HsAiRepository
import com.sc.camera.ybxj.repository.datasource.DataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object hsAiRepositoryDefinition: Function2<Scope, DefinitionParameters, HsAiRepository> {
    /**
     * Parameters are unused; scope.get throws if no DataSource is registered in the scope.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): HsAiRepository {
        return HsAiRepository(
            scope.get<DataSource>(),
        )
    }
}
