package com.sc.camera.ybxj.app

import com.sc.camera.ybxj.repository.datasource.DataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object dataSourceDefinition: Function2<Scope, DefinitionParameters, DataSource> {
    /**
     * Parameters are unused; the data source builds its own clients per request.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): DataSource {
        return DataSource()
    }
}
