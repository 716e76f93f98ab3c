package com.sc.camera.ybxj.app

import com.sc.camera.ybxj.repository.FeedbackRepository
import com.sc.camera.ybxj.repository.datasource.DataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object feedbackRepositoryDefinition: Function2<Scope, DefinitionParameters, FeedbackRepository> {
    /**
     * Parameters are unused; scope.get throws if no DataSource is registered in the scope.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): FeedbackRepository {
        return FeedbackRepository(
            scope.get<DataSource>(),
        )
    }
}
