/*
 * Only holds a DataSource and declares no methods of its own.
 */
package app.data.repository

import com.sc.camera.ybxj.repository.datasource.DataSource

class SplashRepository(val dataSource: DataSource)
