package com.sc.camera.ybxj.app

import com.sc.camera.ybxj.repository.MaRepository
import com.sc.camera.ybxj.repository.datasource.DataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object maRepositoryDefinition: Function2<Scope, DefinitionParameters, MaRepository> {
    /**
     * Parameters are unused; scope.get throws if no DataSource is registered in the scope.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): MaRepository {
        return MaRepository(
            scope.get<DataSource>(),
        )
    }
}
