/*
 * Registers the data source and the repositories in one Koin module, each as a singleton that is
 * built on first request and then shared by every consumer.
 */
package com.sc.camera.ybxj.app

import app.data.repository.CameraRepository
import app.data.repository.HsAiRepository
import app.data.repository.SplashRepository
import com.sc.camera.ybxj.repository.FeedbackRepository
import com.sc.camera.ybxj.repository.MaRepository
import com.sc.camera.ybxj.repository.datasource.DataSource
import com.sc.camera.ybxj.ui.login.ZYLoginRepository
import org.koin.dsl.module

internal val repositoryModule = module {
    // Each lambda passes its receiver Scope and its DefinitionParameters argument to the matching
    // definition function.
    single<DataSource> { dataSourceDefinition.invoke(this, it) }
    single<FeedbackRepository> { feedbackRepositoryDefinition.invoke(this, it) }
    single<SplashRepository> { splashRepositoryDefinition.invoke(this, it) }
    single<MaRepository> { maRepositoryDefinition.invoke(this, it) }
    single<HsAiRepository> { hsAiRepositoryDefinition.invoke(this, it) }
    single<CameraRepository> { cameraRepositoryDefinition.invoke(this, it) }
    // Reuses the DataSource singleton registered above.
    single { ZYLoginRepository(get<DataSource>()) }
}
