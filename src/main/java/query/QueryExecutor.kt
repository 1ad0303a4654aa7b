package query

import cloud.CloudConfig
import entity.EntityProvider
import entity.QueryConverter
import entity.ResultConverter
import params.QueryEntity
import params.QueryParams
import logging.Log
import java.util.concurrent.atomic.AtomicReference

/**
 * query executor for cloud config.
 *
 * @param cloudConfig  The cloud config that provides the entities and converters.
 * @param configCode   The config code queried by this executor.
 */
open class QueryExecutor<T>(
    private val cloudConfig: CloudConfig,
    val configCode: String
) {

    /**
     * Picks the executor type from the async flag; both results are handed back as
     * QueryExecutor<T?>, and the cast throws if the built object is not one.
     */
    companion object Factory {

        @Suppress("UNCHECKED_CAST")
        fun <T> create(
            cloudConfig: CloudConfig,
            configCode: String,
            async: Boolean
        ): QueryExecutor<T?> {
            val executor = if (async) {
                AsyncQueryExecutor<T?>(cloudConfig, configCode)
            } else {
                QueryExecutor<T?>(cloudConfig, configCode)
            }
            return executor as QueryExecutor<T?>
        }
    }

    /**
     * Label of this executor.
     */
    val label = "Observable[$configCode]"

    /**
     * The query params whose maps were rewritten last, so the same params are not rewritten twice.
     */
    private val appliedParams = AtomicReference<QueryParams?>(null)

    @Suppress("UNCHECKED_CAST")
    private val entityProvider: EntityProvider<*> =
        cloudConfig.createEntityProvider(configCode, cloudConfig.configType(configCode)) as EntityProvider<Any>

    /**
     * Apply query map
     *
     * @param converter converter.
     * @param queryMap  query map.
     */
    fun applyQueryMap(converter: Any?, queryMap: MutableMap<String, String>?) {
        // Does nothing when the map is null or empty, or when the converter is not a
        // QueryConverter.
        if (!queryMap.isNullOrEmpty() && converter is QueryConverter) {
            with(queryMap) {
                // The conversion is taken before clear() because it is computed from the current
                // entries; the caller's map object is then refilled in place.
                val conversion = converter.convertQueryMap(this)
                this.clear()
                this.putAll(conversion)
            }
        }
    }

    /**
     * Prepare converter if query map is setup.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> prepareConverter(
        queryParams: QueryParams,
        clazz: Class<T>
    ): ResultConverter<T, Any?>? {
        val converter = cloudConfig.findConverter(clazz, queryParams.queryKey)
        // With no query maps there is nothing to rewrite, so the converter is returned and
        // appliedParams stays untouched.
        if (queryParams.queryMap.isNullOrEmpty() && queryParams.extraQueryMap.isNullOrEmpty()) {
            return converter
        }
        // Each new query's maps are rewritten; a repeated call with the same params gets the
        // converter and the maps as they are.
        if (appliedParams.getAndSet(queryParams) !== queryParams) {
            applyQueryMap(converter, queryParams.queryMap)
            applyQueryMap(converter, queryParams.extraQueryMap)
        }
        return converter
    }

    /**
     * Query and adapt the query result.
     */
    @Suppress("UNCHECKED_CAST")
    open fun <R> query(queryParams: QueryParams, adapter: ResultAdapter): R =
        executeQuery(queryParams, adapter)

    /**
     * Execute the query, the query may success or fail.
     * If the query succeeds, the adapter adapts the query result.
     * Otherwise the adapter adapts an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R> executeQuery(queryParams: QueryParams, adapter: ResultAdapter): R =
        try {
            // Copied into a local val so each branch can smart-cast the provider.
            val results = when (val entityProvider = this.entityProvider) {
                is CollectionEntityProvider -> {
                    val converter = prepareConverter(queryParams, QueryEntity::class.java)
                    // Null entities are dropped; an entity is kept unconverted when there is no
                    // converter or it returns null.
                    entityProvider.queryCollection(queryParams).filterNotNull().map {
                        converter?.convert(it) ?: it
                    }
                }

                is ResultListProvider -> entityProvider.queryList(queryParams)
                is DataListProvider -> entityProvider.queryData(queryParams)
                else -> emptyList<Any?>()
            }
            Log.info(
                cloudConfig.getLogTag(),
                "Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${entityProvider.javaClass.simpleName}, \nQueryResult：$results"
            )
            adapter.adapt(queryParams, results as List<T>)
        } catch (e: Exception) {
            Log.debug(cloudConfig.getLogTag(), "Query[$configCode]", "query entities failed , reason is $e")
            adapter.adapt(queryParams, emptyList<Any?>())
        }
}
