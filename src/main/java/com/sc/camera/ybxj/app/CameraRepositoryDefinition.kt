package com.sc.camera.ybxj.app

import app.data.repository.CameraRepository
import com.sc.camera.ybxj.repository.datasource.DataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object cameraRepositoryDefinition: Function2<Scope, DefinitionParameters, CameraRepository> {
    /**
     * Parameters are unused; scope.get throws if no DataSource is registered in the scope.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): CameraRepository {
        return CameraRepository(
            scope.get<DataSource>(),
        )
    }
}
