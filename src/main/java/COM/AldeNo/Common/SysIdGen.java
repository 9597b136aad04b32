package COM.AldeNo.Common;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftTimedHashtable;

import com.fatwire.cs.core.db.ConnectionPoolFactory;
import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionUnit;
import com.fatwire.cs.core.id.LongIdGenerator;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out unique long ids from an in-memory block. When a block runs out, the next block is
 * reserved by advancing the single counter row of the SystemIdGenerator table by the block size.
 */
public final class SysIdGen
    extends ftDBTable implements LongIdGenerator {

	//	 ------------------------------------------------------------------------
	//	 Constraints
		
	private static final String ID_COLUMN_NAME="id";
	
	// ------------------------------------------------------------------------
	// Variables
	// ------------------------------------------------------------------------
		
	private int regencount = 0;
	private static final int _RETRYCOUNT = 1000;

    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");

    /**
     * Only an absent property or the exact string "true" selects the dedicated-thread
     * transactional path; any other value selects _allocate.
     */
    private boolean runTransCode = "true".equals(System.getProperty("runTransCode", "true"));
    
    /**
     * A single daemon worker runs every transactional reservation one at a time and does not keep
     * the JVM alive. The name suffix marks it in thread dumps.
     */
    private static final ExecutorService dedicatedThreadPool = 
    		Executors.newFixedThreadPool(1, new ThreadFactory() {
    			private final ThreadFactory tf = Executors.defaultThreadFactory();
    			public Thread newThread(Runnable r) {
    				Thread ret = tf.newThread(r);
    				ret.setDaemon(true);
    				ret.setName(ret.getName() + "-SysIdGen");
    				return ret;
    			}});

    private static String synLockFile = null;
    private static final String GEN_IDLOCK_FILE = "genIDLockFile";
    
    private static int propUniqueIdPoolSize = 100;
    
    private static String dsnName = null;
    static {
    	// Read once at class load. Any failure keeps the defaults: 100 ids per block, no lock file
    	// and a null dsn. A non-numeric pool size also falls back to 100.
    	try {
    		ICS ics = Factory.newCS();
    		dsnName = ics.GetProperty("cs.dsn");
			String folder = ics.GetProperty("ft.usedisksync");
			String poolSize = ics.GetProperty("cs.uniqueidpoolsize");
			if(null!=poolSize) {
				try {
					propUniqueIdPoolSize = Integer.parseInt(poolSize);
				}catch(Exception e) {
					propUniqueIdPoolSize = 100;
				}
			}
			// The lock file is only set for a usable folder; without it _lockID always succeeds
			// and only in-process locking applies.
			if (Utilities.goodString(folder))
				synLockFile = Utilities.fileName(folder, GEN_IDLOCK_FILE);
		} catch (Exception ignored) {
		}
    }
	// ------------------------------------------------------------------------
	/**	 Constructor for SysIdGen.
	 */ public SysIdGen(ftAppLogic app) {
		super(app, "SystemIdGenerator");
        addColName(ID_COLUMN_NAME, -1);
	}

	 // ------------------------------------------------------------------------

	/**
	 *  The table doesn't need to always exist, particularly during an upgrade
	 *  or bootstrapping.
	 *  @return <Code>true</Code> or <Code>false</Code>.
	 */
	protected boolean seedir() {
	    return false;
	}

	// ------------------------------------------------------------------------

	/**
	 *  Returns the boolean value indicating if the table is supposed to be a
	 *  system table.
	 *  @return <Code>true</Code> or <Code>false</Code>.
	 */ public boolean systemt() {
		return true;
	}

	// ------------------------------------------------------------------------

	/**	 Returns the key column name.
	 *  @return The column name.
	 */ public final String getKey() {
		return ID_COLUMN_NAME;
	}

	// ------------------------------------------------------------------------

	/**
	 *  Returns the boolean value indicating whether the table schema is
	 *  up to date.
	 *  @return Always returns <Code>true</Code>.
	 */
	 
	public boolean updateDB() {
		return true;
	}

	// ------------------------------------------------------------------------

	/**
	 *  Recreates the table.
	 *  @return <Code>true</Code> if the recreate was successful, <Code>false</Code>.
	 *          otherwise.
	 */
	public boolean recreate() {
		return super.recreate();
	}

	// ------------------------------------------------------------------------

	/**
	 *  Creates the table and seeds it with the current time.
	 *  @param oList A list of ColumnDefinitions.
	 *  @return <Code>true</Code> if the create was successful, <Code>false</Code>.
	 *          otherwise.
	 */ public final boolean createTable(List oList) {
		boolean result;
		oList.add(new ColumnDefinition(app, ID_COLUMN_NAME, java.sql.Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		result = super.createTable(oList);
		if (result) {
			grab();
			FTValList rowData = new FTValList();
			// Seeds the counter with the current time in milliseconds, so the first block starts
			// one above it; e.g. seed 1000 gives ids from 1001.
			rowData.setValString(ID_COLUMN_NAME, java.lang.Long.toString(System.currentTimeMillis()));
			result = insertRow(rowData);
		}
		return result;
	}

	// ------------------------------------------------------------------------

	/**
	 *  This table is not cached, so no hash is ever returned.
	 *  @param bCreate Is this method allowed to create the hash.
	 *  @param name the name for the cache to get
	 *  @return Always <Code>null</Code>.
	 */ 
	
	protected ftTimedHashtable getResultsetHash(boolean bCreate, String name) {
		return null;
	}
	  
	/* (non-Javadoc)
	 * @see com.fatwire.cs.core.id.LongIdGenerator#next()
	 */ public long next() {
		 // All callers share one pool. Holding its monitor makes the check and the refill atomic,
		 // so a block is reserved once when exhausted. Other callers wait for that database round
		 // trip.
		 _SequencePool pool = _SequencePool.INSTANCE;
		 long result;
		 synchronized(pool) {
			 if (pool.hasNext()) {
				 result = pool.next();
			 }
			 else {
				 // _allocate_trans throws IllegalStateException if no block could be reserved,
				 // leaving the pool exhausted for the next call.
				 long nextPoolStart = runTransCode ? _allocate_trans(pool.size()) : _allocate(pool.size()); 
				 if (log.isDebugEnabled())
					log.debug("Generated the Next ID = " + nextPoolStart);
				 // Example: counter row 5000, size 100: the row becomes 5100 and this pool serves
				 // 5001 to 5100.
				 pool.setNext(nextPoolStart);
				 result = pool.next();
			 }
		 }
		 return result;
	}
	
    /**
     * This is part of a singleton id generator.
     * @param num the set of ids to generate
     * @return the first id of the reserved range; IllegalStateException if none was reserved
     */
    private long _allocate(int num) {
        long nextLegalStartValue = -1;
        IDBTrans transaction = null;
        IDBResult result = null;
        boolean locked = false;
        try {
          locked = _lockID();
          if(locked){
                regencount++;
                grab();
                transaction = createTrans();   
                transaction.Begin();
                //Get the last consumed/last reserved ID
                result = selectTo( null, null, false, null, null, -1, transaction);
                if (!result.HasData()) {
                    throw new IllegalStateException(
                                    getName() + " does not have any data.  Possible installation failure or data corruption.");
                }
                long highestNumberAllocatedSoFar = result.GetColumnValueLong(ID_COLUMN_NAME);

                nextLegalStartValue = highestNumberAllocatedSoFar + 1;
                
                // NOT RETURN THE HIGHESTNUMBERALLOCATED.
                // We need to move the last reserved ID one batch size records forward. 
                // Make sure that nobody else can get these ids. 
                StringBuffer updateSQL = new StringBuffer("update ").append("SystemIdGenerator");
                updateSQL.append(" set ").append(ID_COLUMN_NAME)
                .append(Operator.EQUAL).append(Long.toString(highestNumberAllocatedSoFar + num));
                // The where clause repeats the value just read, so the update changes nothing if
                // another writer advanced the counter meanwhile; count then reports 0.
                updateSQL.append(" where ").append(ID_COLUMN_NAME)
                    .append(Operator.EQUAL).append(highestNumberAllocatedSoFar);
                int count = executeDML(updateSQL.toString(), transaction);
                
                // The transaction is committed here instead of in the "finally" clause.
                transaction.Commit();
                // Cleared after commit so the finally block does not roll back a committed
                // transaction.
                transaction = null; //rollback not needed
                
                if (count <= 0 && regencount < _RETRYCOUNT) {
                    log.info("Failed generating unique id with " + regencount + " attempt. Trying again.");
                    _unlockID();
                    locked = false;
                    nextLegalStartValue = _allocate(num);
                } else {
                    regencount = 0;
                    if (count <= 0)
                        throw new IllegalStateException("Unable to obtain new batch of id's.");
                }
          }else{
              if (regencount < 50) {
                try {
                  Thread.sleep(10);
                }
                catch (InterruptedException ignore) { /* ok */
                }
                regencount++;
                nextLegalStartValue = _allocate(num);
              } else {
                log.error("Failed to lock file after " + _RETRYCOUNT + " tries");
                regencount = 0;
                throw new IllegalStateException("Unable to obtain new batch of id's.");
              }
          }
        }finally {
            if (null != transaction) {
                transaction.Rollback();
            }
            if (null != result) {
                result.Release();
            }
            if (locked) {
                _unlockID();
            }
        }
        return nextLegalStartValue;
    }
    
    /**
     * This method ensures that only one thing can call an ID at a time.
     * 
     * @return <Code>true</Code> if the lock was obtained or no lock file is configured
     */
    private boolean _lockID() {
    	// ftFileLock returning 1 means the lock was taken. The file lock serializes reservations
    	// among all users of the same lock file, beyond this JVM's monitor.
    	boolean ret = true;
        if(null!=synLockFile)
            ret = ftFileLock.FILELOCKSUCCESS==ftFileLock.lockFileName(synLockFile, true);
        return ret;
    }
    
    /**
     * unlocks the synchronized id function
     */
    private void _unlockID() {
        if(null!=synLockFile)
            ftFileLock.lockFileName(synLockFile, false);
    }
    
    /**
     * Reserves a block in up to _RETRYCOUNT attempts, each either a conditional update or a 10 ms
     * wait for the file lock. It runs with a null transaction inside the caller's TransactionBlock
     * and throws IllegalStateException when attempts run out.
     */
    private long _allocate_logic(int num) {
        IDBResult result = null;
        long nextLegalStartValue = -1;
        boolean notDone = true;
        regencount = 0;
        while(notDone && regencount < _RETRYCOUNT){
            try{
                if(_lockID()){
                    result = selectTo( null, null, false, null, null, -1, null);
                    if (result.HasData()) {
                         long highestNumberAllocatedSoFar = result.GetColumnValueLong(ID_COLUMN_NAME);
                         nextLegalStartValue = highestNumberAllocatedSoFar + 1;
                         
                         // NOT RETURN THE HIGHESTNUMBERALLOCATED.
                         // We need to move the last reserved ID one batch size records forward. 
                         // Make sure that nobody else can get these ids. 
                         StringBuffer updateSQL = new StringBuffer("update ").append("SystemIdGenerator");
                         updateSQL.append(" set ").append(ID_COLUMN_NAME)
                             .append(Operator.EQUAL).append(Long.toString(highestNumberAllocatedSoFar + num));
                         updateSQL.append(" where ").append(ID_COLUMN_NAME)
                             .append(Operator.EQUAL).append(highestNumberAllocatedSoFar);
                         int count = executeDML(updateSQL.toString(), null);
                         // Zero rows updated means the counter moved since the select; the loop
                         // reads it again.
                         notDone = count <= 0;
                     }else{
                         throw new IllegalStateException(
                                 getName() + " does not have any data.  Possible installation failure or data corruption.");
                     }
                }else{
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) { 
                        // Interruption ends the reservation instead of retrying.
                        throw new IllegalStateException(e);
                    }
                }
            }finally{
                _unlockID();
                if ( null != result ) {
                    result.Release();
                }
            }
            ++regencount;
        }
        if(notDone){
            throw new IllegalStateException("Unable to obtain new batch of id's after " + regencount + " attempts.");
        }
        // Reset after success so the next block again gets the full attempt budget.
        regencount = 0;
        return nextLegalStartValue;
    }
    
    /**
     * Blocks until the worker thread finishes. Any failure there, including exhausted attempts,
     * reaches the caller wrapped in IllegalStateException.
     */
    private long _allocate_trans(int num) {
    	try {
    		return dedicatedThreadPool.submit(new AllocateRange(num)).get();
    	} catch(Exception e) {
    		throw new IllegalStateException("Unable to reserve an id range", e);
    	}
    }
    
    private class AllocateRange implements Callable<Long> {
    	
    	private int num;
    	
    	AllocateRange(int num) {
    		this.num = num;
    	}

		public Long call() throws Exception {
			// The worker thread needs a connection pool for the configured dsn before any database
			// work.
			ConnectionPoolFactory.ensurePoolForThisThread(dsnName);
			// A one-element array lets the anonymous unit hand back its value, since captured
			// locals must be final.
			final long[] ret = new long[1];
	        TransactionBlock block = TransactionBlockFct.newTransactionBlock();
	        block.add(new TransactionUnit() {
	            public void execute() throws TransactionAbortException {
	                ret[0] = _allocate_logic(num);
	            }
	        });
			block.execute();
			return ret[0];
		}
    	
    }
    
    /**
     * static sub-class for storing in-memory state of the ID pool.
     */
    private static final class _SequencePool {
        /**
         * Block size is fixed when this class is first used, after SysIdGen's static block has
         * read cs.uniqueidpoolsize.
         */
        private static final _SequencePool INSTANCE = new _SequencePool(propUniqueIdPoolSize);
        private final int size;
        static _SequencePool getInstance() {
            return INSTANCE;
        }
        
        /**
         * Starting with next -1 above max -2 makes hasNext false, so the first id request always
         * reserves a block.
         */
        private long nextValue = -1; // next value to allocate
        private long maxValue = -2; // maximum value that can be allocated in current batch
        
        
        private _SequencePool(int sz) {
            size = sz;
        }
        
        int size() { return size; }
        
        boolean hasNext() {
            return nextValue <= maxValue;
        }
        
        void setNext(long next) {
            // Only a start beyond the current block's max is accepted, so blocks never overlap or
            // move backwards.
            if (next > maxValue) {
                nextValue = next;
                // Example: next 5001 with size 100 gives max 5100, a block of exactly 100 ids.
                maxValue = nextValue - 1 + size;                    
            }
            else {
                throw new IllegalArgumentException(
                   "Can't set the next value to a value that is less than one that it had already been allocated. " +
                   " Current 'next' value: " + nextValue + ", current 'max' value: " + maxValue + ", pool size: " + size + ", requested next value: " + next);
            }
        }
        
        /**
         * returns the next value in the sequence and then increments the 'next' marker
         * @return the next value in the sequence
         */
        long next() {
            if (hasNext()) {
                return nextValue++;
            }
            
            throw new NoSuchElementException(
                      "SequencePool does not have any more entries available.  Max value: " + maxValue + ", pool size: " + size + ", nextValue:" + nextValue);
        }
    }
}
